package com.cydanix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The home banner pager. The host feeds its touch events to getGestureDetector(); a tap without a
 * drag reports the current page to the onSimpleClickListener.
 */
public class TopViewPager extends ViewPager {

	private onSimpleClickListener simpleClickListener;
	private GestureDetector gestureDetector;

	public TopViewPager(Context context) {
		this(context, null);
	}

	public TopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (simpleClickListener != null) {
					simpleClickListener.setOnSimpleClickListenr(getCurrentItem());
				}
				return true;
			}
		});
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public void setOnSimpleClickListener(onSimpleClickListener listener) {
		this.simpleClickListener = listener;
	}

	public interface onSimpleClickListener {
		void setOnSimpleClickListenr(int position);
	}
}
