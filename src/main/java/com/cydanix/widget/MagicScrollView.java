package com.cydanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The scroll view of the points header. The hosts send it a scroll once the balance is shown. */
public class MagicScrollView extends ScrollView {

	public MagicScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Scrolls the content smoothly to (x, y). */
	public void sendScroll(int x, int y) {
		smoothScrollTo(x, y);
	}
}
