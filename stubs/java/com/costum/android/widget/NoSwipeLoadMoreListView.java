// Stand-in for the NoSwipeLoadMoreListView library widget, written from this project's callers.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that calls onLoadMore() once when its last row comes into view while the user scrolls,
 * showing a spinner footer until onLoadMoreComplete(). After closeLoadMore() it never asks again.
 */
public class NoSwipeLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private ProgressBar progressBar;
	private boolean loading;
	private boolean closed;
	private int scrollState = SCROLL_STATE_IDLE;

	public NoSwipeLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public NoSwipeLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NoSwipeLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		footer.addView(progressBar);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onLoadMoreListener == null || loading || closed || scrollState == SCROLL_STATE_IDLE
				|| firstVisibleItem + visibleItemCount < totalItemCount) {
			return;
		}
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		onLoadMoreListener.onLoadMore();
	}

	/** The page has arrived: hides the spinner and allows the next load. */
	public void onLoadMoreComplete() {
		loading = false;
		progressBar.setVisibility(View.GONE);
	}

	/** The last page was reached: no more onLoadMore calls. */
	public void closeLoadMore() {
		closed = true;
		progressBar.setVisibility(View.GONE);
	}
}
