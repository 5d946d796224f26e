package com.cydanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical container around a list: pulling the list down while it is at its top shows a header,
 * and releasing it once the header is fully shown calls the OnHeaderRefreshListener. The header
 * stays in "Refreshing..." until onHeaderRefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {

	private TextView header;
	private int headerHeight;
	private int touchSlop;
	private float lastY;
	private boolean refreshing;
	private OnHeaderRefreshListener headerRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = new TextView(getContext());
		header.setGravity(Gravity.CENTER);
		header.setText("Pull to refresh");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = Math.max(-headerHeight, Math.min(top, headerHeight));
		header.setLayoutParams(lp);
	}

	private int getHeaderTop() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	/** True when the wrapped list (the child after the header) shows its first row at the top. */
	private boolean isContentAtTop(View v) {
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		if (v instanceof ViewGroup && !(v instanceof ScrollView) && ((ViewGroup) v).getChildCount() > 0) {
			return isContentAtTop(((ViewGroup) v).getChildAt(0));
		}
		return v.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && ev.getRawY() - lastY > touchSlop && getChildCount() > 1
					&& isContentAtTop(getChildAt(1))) {
				lastY = ev.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// the header follows half the finger's movement
			setHeaderTop(getHeaderTop() + (int) ((ev.getRawY() - lastY) / 2));
			lastY = ev.getRawY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (getHeaderTop() >= 0) {
				startHeaderRefreshing();
				if (headerRefreshListener != null) {
					headerRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTop(-headerHeight);
			}
			return true;
		}
		return false;
	}

	/** Shows the header in its refreshing state; the caller starts the refresh itself. */
	public void startHeaderRefreshing() {
		refreshing = true;
		header.setText("Refreshing...");
		setHeaderTop(0);
	}

	/** Hides the header again once the refresh has finished. */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setText("Pull to refresh");
		setHeaderTop(-headerHeight);
	}

	/** Turns off pull-up (footer) refreshing. Only pulling down is built, so there is nothing to close. */
	public void closeFooterRefresh() {
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		this.headerRefreshListener = headerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
