/*
 * Tracks one drag-and-drop gesture at a time. startDrag snapshots a view or takes a bitmap,
 * records the touch offset and shows a floating DragView. The touch handlers then move that view
 * and tell registered DropTargets when the pointer enters, stays over or leaves them. On release
 * they deliver the drop and tear the drag down. The ACTION_DOWN position recorded by the touch
 * handlers must be set before startDrag, because the drag view is anchored to it. isDragging is
 * simply whether a DragView currently exists, and activate/deactivate attach or detach this
 * controller on the context's drag layer.
 */
package com.aviary.android.feather.library.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.aviary.android.feather.library.services.drag.DragView;
import com.aviary.android.feather.library.services.drag.DropTarget;

import java.util.ArrayList;

/**
 * Manages drag-and-drop operations.
 */
public class DragControllerService extends EffectContextService {

    // ==============================================================================================
    private static final int VIBRATE_DURATION = 35;

    public interface DragListener {

        /**
         * A drag has begun
         * 
         * @param source An object representing where the drag originated
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action: either {@link DragControllerService#DRAG_ACTION_MOVE} or
         *            {@link DragControllerService#DRAG_ACTION_COPY}
         */
        void onDragStart( DragSource source, Object info, int dragAction );

        /** The drag has ended */
        void onDragEnd();
    }

    // ==============================================================================================

    /** Indicates the drag is a move. */
    public static int DRAG_ACTION_MOVE = 0;

    /** Indicates the drag is a copy. */
    public static int DRAG_ACTION_COPY = 1;

    /**
     * Scratch rect reused by findDropTarget so no allocation happens per move event.
     */
    private final Rect mRectTemp = new Rect();
    /**
     * Shared scratch buffer: startDrag fills it with the view's screen location, and
     * findDropTarget overwrites it with target-relative drop coordinates.
     */
    private final int[] mCoordinatesTemp = new int[2];
    /**
     * Screen size is refreshed on each intercepted ACTION_DOWN and used to clamp raw touch
     * coordinates.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    // our drag listener
    private DragListener mListener;

    /**
     * When targets overlap, later entries win because findDropTarget scans from the end of the
     * list.
     */
    private ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

    /**
     * Passed both to hideSoftInputFromWindow and to DragView.show; it stays null until
     * setWindowToken is called.
     */
    private IBinder mWindowToken;

    private DragSource mDragSource;
    private Object mDragInfo;
    private InputMethodManager mInputMethodManager;
    private Vibrator mVibrator;

    /**
     * Distance from the dragged image's top-left to the touch-down point, passed to every
     * DropTarget callback.
     */
    private float mTouchOffsetX;
    private float mTouchOffsetY;
    /**
     * Clamped screen position of the last ACTION_DOWN; startDrag anchors the drag view and
     * computes offsets from it.
     */
    private float mMotionDownX;
    private float mMotionDownY;

    private DragView mDragView;
    private Context mContext;
    private View mMoveTarget;
    /**
     * Target that accepted the previous move, or null; it decides between onDragOver and the
     * exit/enter pair.
     */
    private DropTarget mLastDropTarget;
    /**
     * View that started the current drag; endDrag makes it visible again after a move hid it.
     */
    private View mOriginator;

    /**
     * Set the window token used to show the drag view and hide the soft input
     */
    public void setWindowToken( IBinder token ) {
        mWindowToken = token;
    }

    /**
     * Interface to receive notifications when a drag starts or stops
     */
    public interface DragSource {

        /**
         * This method is called to notify the source that the drag has ended.
         * 
         * @param targetView The target {@link android.view.View}
         * @param success {@code true} if the drop was accepted by the target
         */
        void onDropCompleted( View targetView, boolean success );

        /**
         * Set the {@link DragControllerService} to be used for {@link DragControllerService#startDrag}
         * operations.
         * 
         * @param c The drag controller
         */
        void setDragController( DragControllerService c );

        DragControllerService getDragController();
    }

    public DragControllerService( EffectContext context ) {
        super( context );
        // The Android context is kept for system services and for building the DragView.
        mContext = context.getBaseContext();
    }

    public void activate() {
        // Installs this controller on the context's drag layer; deactivate clears it with null.
        getContext().getDragLayer().setDragController( this );
    }

    public void deactivate() {
        getContext().getDragLayer().setDragController( null );
    }

    /**
     * The snapshot bitmap is recycled as soon as the bitmap overload returns. For a move, the
     * original view is set to GONE until endDrag restores it. If no snapshot can be made, no drag
     * starts.
     */
    public void startDrag( View v, DragSource source, Object dragInfo, int dragAction, boolean immediate ) {
        mOriginator = v;
        Bitmap bmp = getViewBitmap( v );
        if ( bmp != null ) {
            int coord[] = mCoordinatesTemp;
            v.getLocationOnScreen( coord );
            startDrag( bmp, coord[0], coord[1], 0, 0, bmp.getWidth(), bmp.getHeight(), source, dragInfo, dragAction, immediate );
            bmp.recycle();

            if ( dragAction == DragControllerService.DRAG_ACTION_MOVE ) {
                v.setVisibility( View.GONE );
            }
        }
    }

    public void startDrag( Bitmap bmp, int screenX, int screenY,
    int textureX, int textureY, int regionWidth, int regionHeight, DragSource source, Object dragInfo, final int dragAction, boolean immediate ) {

        // The input method manager is fetched lazily on the first drag and reused afterwards.
        if ( null == mInputMethodManager ) mInputMethodManager = (InputMethodManager) mContext.getSystemService( Context.INPUT_METHOD_SERVICE );
        mInputMethodManager.hideSoftInputFromWindow( mWindowToken, 0 );

        if ( null != mListener ) mListener.onDragStart( source, dragInfo, dragAction );

        // cx, cy is where the touch point sits inside the bitmap. Example: touch-down at (300,
        // 500) over a view whose top-left is (260, 440) gives cx = 40 and cy = 60, the same values
        // stored as the touch offset.
        final int screenMiddleX = (int) mMotionDownX;
        final int screenMiddleY = (int) mMotionDownY;
        final int cx = screenMiddleX - screenX;
        final int cy = screenMiddleY - screenY;

        mTouchOffsetX = mMotionDownX - screenX;
        mTouchOffsetY = mMotionDownY - screenY;

        mDragSource = source;
        mDragInfo = dragInfo;

        if ( null != mVibrator ) mVibrator.vibrate( VIBRATE_DURATION );

        // Creating the DragView is what makes isDragging true; it is shown at the touch-down
        // point.
        mDragView = new DragView( mContext, bmp, cx, cy, textureX, textureY, regionWidth, regionHeight );
        mDragView.show( mWindowToken, (int) mMotionDownX, (int) mMotionDownY, immediate );
    }

    public boolean isDragging() {
        return mDragView != null;
    }

    /**
     * Returns a bitmap showing a screenshot of the view passed in.
     */
    private Bitmap getViewBitmap( View v ) {

        // Clearing focus and pressed state keeps highlight states out of the snapshot.
        v.clearFocus();
        v.setPressed( false );

        // Make sure we have a drawing cache
        boolean willNotCache = v.willNotCacheDrawing();
        // Caching is forced on only for the snapshot; the saved flag is restored below.
        v.setWillNotCacheDrawing( false );

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        // A fully transparent cache background keeps uncovered pixels transparent. A cache built
        // with another background colour is destroyed so buildDrawingCache renders afresh.
        v.setDrawingCacheBackgroundColor( 0 );
        if ( color != 0 ) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // With no cache bitmap this returns null, and the view overload of startDrag then does
        // nothing.
        if ( cacheBitmap == null ) {
            return null;
        }
        // A copy is needed because the cache bitmap is destroyed in the restore step right after.
        Bitmap bitmap = Bitmap.createBitmap( cacheBitmap );

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing( willNotCache );
        v.setDrawingCacheBackgroundColor( color );

        return bitmap;
    }

    // key events are consumed while a drag is in progress
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // Key events are reported as consumed only while a drag is in progress.
        return isDragging();
    }

    public void cancelDrag() {
        endDrag();
    }

    private void endDrag() {
        // Only acts during a drag: it restores the originator, notifies the listener, then removes
        // the drag view, which ends the dragging state.
        if ( isDragging() ) {
            if ( null != mOriginator ) {
                mOriginator.setVisibility( View.VISIBLE );
            }

            if ( null != mListener ) {
                mListener.onDragEnd();
            }

            if ( null != mDragView ) {
                mDragView.remove();
                mDragView = null;
            }
        }
    }

    public boolean onInterceptTouchEvent( MotionEvent ev ) {
        final int action = ev.getAction();
        final int ex, ey;

        // 1 GET ALL EVENT COORDINATES
        if ( action == MotionEvent.ACTION_DOWN ) recordScreenSize();

        // Raw coordinates are clamped to 0..width-1 and 0..height-1. Example: with a width of 480,
        // rawX 500 becomes 479 and rawX -3 becomes 0.
        ex = clamp( (int) ev.getRawX(), 0, mDisplayMetrics.widthPixels );
        ey = clamp( (int) ev.getRawY(), 0, mDisplayMetrics.heightPixels );

        switch ( action ) {
            case MotionEvent.ACTION_DOWN:
                // This motion-down point is what a later startDrag anchors to and measures offsets
                // from.
                mMotionDownX = ex;
                mMotionDownY = ey;
                // A new gesture starts with no hovered target.
                mLastDropTarget = null;
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                // Both up and cancel try a drop at the release point before ending the drag;
                // endDrag does nothing if no drag is active.
                if ( isDragging() ) {
                    drop( ex, ey );
                }
                endDrag();
                break;

            case MotionEvent.ACTION_CANCEL:
                if ( isDragging() ) {
                    drop( ex, ey );
                }
                endDrag();
                break;
        }

        return isDragging();
    }

    public void setMoveTarget( View view ) {
        mMoveTarget = view;
    }

    public boolean dispatchUnhandledMove( View focused, int direction ) {
        // Forwards a directional focus move to the move target if one is set, otherwise reports it
        // as unhandled.
        return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove( focused, direction );
    }

    @SuppressWarnings("unused")
    public boolean onTouchEvent( MotionEvent ev ) {
        // Events are left unhandled (false) unless a drag is active; during a drag every event is
        // consumed.
        if ( !isDragging() ) return false;

        final int action = ev.getAction();
        final int ex = clamp( (int) ev.getRawX(), 0, mDisplayMetrics.widthPixels );
        final int ey = clamp( (int) ev.getRawY(), 0, mDisplayMetrics.heightPixels );

        switch ( action ) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = ex;
                mMotionDownY = ey;
                break;

            case MotionEvent.ACTION_MOVE:
                // The drag view follows the raw pointer, while hit-testing below uses the clamped
                // coordinates.
                mDragView.move( (int) ev.getRawX(), (int) ev.getRawY() );
                final int[] coordinates = mCoordinatesTemp;
                DropTarget dropTarget = findDropTarget( ex, ey, coordinates );

                if ( dropTarget != null ) {

                    if ( !dropTarget.acceptDrop( mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView,
                            mDragInfo ) ) {
                        // A target that refuses the drop is treated as no target, so it gets exit
                        // rather than over callbacks.
                        dropTarget = null;
                    }

                    // The same accepting target gets onDragOver. A change of target sends exit to
                    // the old one and enter to the new one.
                    if ( mLastDropTarget == dropTarget ) {
                        // we are still into the same target
                        if ( null != dropTarget ) {
                            dropTarget.onDragOver( mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY,
                                    mDragView, mDragInfo );
                        }
                    } else {
                        // we are changing target
                        // exit previous target
                        if ( null != mLastDropTarget ) {
                            mLastDropTarget.onDragExit( mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY,
                                    mDragView, mDragInfo );
                        }
                        // enter in new
                        if ( null != dropTarget ) {
                            dropTarget.onDragEnter( mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY,
                                    mDragView, mDragInfo );
                        }
                    }

                } else if ( mLastDropTarget != null ) {
                    // moving out the drop area
                    mLastDropTarget.onDragExit( mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView,
                            mDragInfo );
                }

                // The accepting target, or null, is remembered for the next move's comparison.
                mLastDropTarget = dropTarget;

                break;

            case MotionEvent.ACTION_UP:
                if ( isDragging() ) {
                    drop( ex, ey );
                }
                endDrag();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel here ends the drag without attempting a drop, unlike the cancel path in
                // onInterceptTouchEvent.
                cancelDrag();
                break;
        }

        return true;
    }

    /**
     * Delivers the drop to the target under the given screen position, if any.
     */
    private boolean drop( float x, float y ) {
        final int[] coordinates = mCoordinatesTemp;
        // The target always gets onDragExit first. acceptDrop then chooses between onDrop with a
        // successful completion and an unsuccessful completion. The result is true whenever a
        // target lies under the point, accepted or not, and false otherwise, in which case the
        // source is not notified.
        final DropTarget dropTarget = findDropTarget( (int) x, (int) y, coordinates );

        if ( null != dropTarget ) {
            dropTarget.onDragExit( mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo );

            if ( dropTarget.acceptDrop( mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo ) ) {
                dropTarget.onDrop( mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo );
                mDragSource.onDropCompleted( (View) dropTarget, true );
                return true;
            }

            mDragSource.onDropCompleted( (View) dropTarget, false );
            return true;
        }
        return false;
    }

    /**
     * Hit-tests from the last target to the first. The hit rect is in parent coordinates, so it is
     * shifted by screen location minus left/top. Example: left 10, top 20, on screen at (110,
     * 220), hit rect (10, 20, 60, 70) becomes (110, 220, 160, 270). Point (130, 240) hits, and
     * dropCoordinates becomes (20, 20).
     */
    private DropTarget findDropTarget( int x, int y, int[] dropCoordinates ) {
        final Rect r = mRectTemp;
        final ArrayList<DropTarget> dropTargets = mDropTargets;

        for ( int i = dropTargets.size() - 1; i >= 0; i-- ) {
            DropTarget target = dropTargets.get( i );

            target.getHitRect( r );
            target.getLocationOnScreen( dropCoordinates );
            r.offset( dropCoordinates[0] - target.getLeft(), dropCoordinates[1] - target.getTop() );

            if ( r.contains( x, y ) ) {
                dropCoordinates[0] = x - dropCoordinates[0];
                dropCoordinates[1] = y - dropCoordinates[1];
                return target;
            }
        }

        return null;
    }

    private void recordScreenSize() {
        // Fills mDisplayMetrics with the default display's current size.
        WindowManager windowManager = (WindowManager) mContext.getSystemService( Context.WINDOW_SERVICE );
        windowManager.getDefaultDisplay().getMetrics( mDisplayMetrics );
    }

    /**
     * max is exclusive, so values at or beyond it map to max - 1.
     */
    private static int clamp( int val, int min, int max ) {
        if ( val < min ) {
            return min;
        } else if ( val >= max ) {
            return max - 1;
        } else {
            return val;
        }
    }

    /**
     * Set the drag listener
     * 
     * @param listener The listener notified when a drag starts and ends
     */
    public void setDragListener( DragListener listener ) {
        mListener = listener;
    }

    /**
     * Add a DropTarget to the list of potential places to receive drop events.
     */
    public void addDropTarget( DropTarget target ) {
        // No duplicate check; removeDropTarget removes only the first matching entry.
        mDropTargets.add( target );
    }

    /**
     * Don't send drop events to <em>target</em> any more.
     */
    public void removeDropTarget( DropTarget target ) {
        mDropTargets.remove( target );
    }

    @Override
    public void dispose() {
        // Detaches from the drag layer and forgets the targets, the listener and the window token.
        deactivate();
        mDropTargets.clear();
        mListener = null;
        mWindowToken = null;
    }

}
