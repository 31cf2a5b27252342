package com.aviary.android.feather.library.services.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aviary.android.feather.library.services.DragControllerService;

/**
 * Part of the image-editing library (outside code, written here from its callers): the layout the
 * host puts around its editing views; it hands touches and keys to the drag controller that is
 * active on it.
 */
public class DragLayer extends FrameLayout {

	private DragControllerService mDragController;

	public DragLayer( Context context ) {
		super( context );
	}

	public DragLayer( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public void setDragController( DragControllerService controller ) {
		mDragController = controller;
	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent event ) {
		return ( mDragController != null && mDragController.dispatchKeyEvent( event ) ) || super.dispatchKeyEvent( event );
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev ) {
		return mDragController != null ? mDragController.onInterceptTouchEvent( ev ) : super.onInterceptTouchEvent( ev );
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		return mDragController != null ? mDragController.onTouchEvent( ev ) : super.onTouchEvent( ev );
	}

	@Override
	public boolean dispatchUnhandledMove( View focused, int direction ) {
		return ( mDragController != null && mDragController.dispatchUnhandledMove( focused, direction ) )
				|| super.dispatchUnhandledMove( focused, direction );
	}
}
