/*
 * Builds one equal-width TextView tab per pager page and draws an indicator bar under the current
 * tab. PageListener replaces the ViewPager's listener. It stores the position and offset that
 * onDraw uses to slide the bar between tabs, recolors the selected tab's text, and passes each
 * callback on to the listener given to setOnPageChangeListener. setViewPager reads the pager's
 * adapter, so the adapter must be set first.
 */
package com.cydanix.custmui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip of the "Me" pages: one tab per page title of the ViewPager, sharing the width, with a
 * line under the selected tab that follows the paging. A tab tap selects its page.
 */
public class PagerSlidingTabStrip_3 extends HorizontalScrollView {

	private static final int SELECTED_COLOR = Color.parseColor("#fe5073");
	private static final int TEXT_COLOR = Color.parseColor("#666666");

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition;
	private float currentOffset;
	private int indicatorHeight;
	private Paint indicatorPaint = new Paint();

	public PagerSlidingTabStrip_3(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets the weighted tabs stretch across the whole strip.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 3dp in pixels; on a screen with density 2 the bar is 6 px tall.
		indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Takes the pager's single page-change listener slot; other listeners are reached only by
		// forwarding from PageListener.
		pager.setOnPageChangeListener(new PageListener());
		// Clears old tabs so that calling setViewPager again does not duplicate them.
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Copied to a final local so each click listener keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip_3.this.pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the strip.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Starts the bar and the colors at the pager's current page, with no slide in progress.
		currentPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateTabColors(currentPosition);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : TEXT_COLOR);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		// While paging, currentPosition is the left of the two visible pages, so the bar starts
		// from that tab.
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (currentOffset > 0 && currentPosition + 1 < tabsContainer.getChildCount()) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Interpolates toward the next tab: with tabs at 0 to 200 and 200 to 400 and an offset
			// of 0.25, the bar spans 50 to 250.
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		// Drawn along the bottom edge of the strip.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Only stores the paging state and redraws; tab colors change in onPageSelected.
			currentPosition = position;
			currentOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateTabColors(position);
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
