package com.cydanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups open and close with a short fade of their children: a tapped
 * closed group fades its new children in, a tapped open group fades them out before it closes.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int DURATION = 200;
	/** Group whose children fade in at the next layout, or -1. */
	private int expandingGroup = -1;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The child rows of the group that are on screen. */
	private List<View> childViews(int group) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(packed) == group) {
				views.add(getChildAt(i));
			}
		}
		return views;
	}

	@Override
	public boolean performItemClick(final View v, final int position, final long id) {
		long packed = getExpandableListPosition(position);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP) {
			int group = getPackedPositionGroup(packed);
			if (!isGroupExpanded(group)) {
				expandingGroup = group;
			} else {
				final List<View> views = childViews(group);
				if (!views.isEmpty()) {
					for (View child : views) {
						child.animate().alpha(0f).setDuration(DURATION);
					}
					postDelayed(new Runnable() {
						@Override
						public void run() {
							for (View child : views) {
								child.animate().cancel();
								child.setAlpha(1f);
							}
							AnimatedExpandableListView.super.performItemClick(v, position, id);
						}
					}, DURATION);
					return true;
				}
			}
		}
		return super.performItemClick(v, position, id);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (expandingGroup >= 0) {
			for (View child : childViews(expandingGroup)) {
				child.setAlpha(0f);
				child.animate().alpha(1f).setDuration(DURATION);
			}
			expandingGroup = -1;
		}
	}
}
