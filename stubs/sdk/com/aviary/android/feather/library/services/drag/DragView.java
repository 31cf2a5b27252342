package com.aviary.android.feather.library.services.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Part of the image-editing library (outside code, written here from its callers): the image that
 * follows the finger during a drag, in a window of its own above the host's.
 */
public class DragView extends View {

	private final Bitmap mBitmap;
	private final int mRegistrationX, mRegistrationY;
	private final WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;

	/**
	 * Copies the region left, top, width x height of bitmap (the caller may recycle it). The point
	 * registrationX, registrationY of the copy stays under the finger.
	 */
	public DragView( Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top, int width, int height ) {
		super( context );
		mWindowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		int[] pixels = new int[width * height];
		bitmap.getPixels( pixels, 0, width, left, top, width, height );
		mBitmap = Bitmap.createBitmap( pixels, width, height, Bitmap.Config.ARGB_8888 );
		mRegistrationX = registrationX;
		mRegistrationY = registrationY;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		setMeasuredDimension( mBitmap.getWidth(), mBitmap.getHeight() );
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		canvas.drawBitmap( mBitmap, 0, 0, null );
	}

	/** Shows the view with the touch point at screen x, y; faded in unless immediate. */
	public void show( IBinder windowToken, int touchX, int touchY, boolean immediate ) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, touchX - mRegistrationX, touchY - mRegistrationY,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT );
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.token = windowToken;
		mLayoutParams = lp;
		if ( !immediate ) {
			setAlpha( 0f );
			animate().alpha( 1f ).setDuration( 110 );
		}
		mWindowManager.addView( this, lp );
	}

	/** Moves the view so that the touch point is at screen x, y. */
	public void move( int touchX, int touchY ) {
		mLayoutParams.x = touchX - mRegistrationX;
		mLayoutParams.y = touchY - mRegistrationY;
		mWindowManager.updateViewLayout( this, mLayoutParams );
	}

	public void remove() {
		mWindowManager.removeView( this );
	}
}
