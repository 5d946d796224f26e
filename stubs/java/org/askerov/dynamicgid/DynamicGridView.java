// Stand-in for the DynamicGrid library (org.askerov.dynamicgid), written from this project's callers.
package org.askerov.dynamicgid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that, in edit mode, lets a finger drag a cell: each time the finger passes over another
 * cell, the adapter's reorderItems(from, to) moves the dragged item there.
 */
public class DynamicGridView extends GridView {
	private boolean editMode;
	private int dragPosition = INVALID_POSITION;
	private boolean moved;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startEditMode() {
		editMode = true;
	}

	public void stopEditMode() {
		editMode = false;
	}

	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = position;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (editMode && dragPosition != INVALID_POSITION && getAdapter() instanceof BaseDynamicGridAdapter) {
				if (position != INVALID_POSITION && position != dragPosition) {
					((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, position);
					dragPosition = position;
					moved = true;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				// A drag is not a tap: the grid sees a cancel, so no item click follows it.
				moved = false;
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
