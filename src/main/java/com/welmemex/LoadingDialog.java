/*
 * Shows a loading dialog in the MyLoadingDialog style whose progress image plays a frame
 * animation; touching outside it does not dismiss it.
 */
package com.welmemex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

public class LoadingDialog extends Dialog {
	
	private ImageView imageView;
	
	private AnimationDrawable animationDrawable;

	public LoadingDialog(Context context) {
		super(context, R.style.MyLoadingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_layout);
		imageView = (ImageView) findViewById(R.id.prigress_image);
		// The cast requires the layout to give this image an AnimationDrawable background.
		animationDrawable = (AnimationDrawable) imageView.getBackground();
		// The animation starts from a post, after the view is attached, so it does not sit on its
		// first frame.
		imageView.post(new Runnable() {
			
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
		setCanceledOnTouchOutside(false);
	}
}
