package com.aviary.android.feather.library.services.drag;

import android.graphics.Rect;

import com.aviary.android.feather.library.services.DragControllerService.DragSource;

/**
 * Part of the image-editing library (outside code, written here from its callers): a view that can
 * take a dragged item. x and y are the drop point relative to the target, xOffset and yOffset the
 * touch point relative to the dragged image.
 */
public interface DropTarget {

	boolean acceptDrop( DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo );

	void onDragEnter( DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo );

	void onDragOver( DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo );

	void onDragExit( DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo );

	void onDrop( DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo );

	// the View methods the controller uses to find the target under a point
	void getHitRect( Rect outRect );

	void getLocationOnScreen( int[] loc );

	int getLeft();

	int getTop();
}
