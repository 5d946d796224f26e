/*
 * Builds one child view per adapter item during measure, but only after the observer flags a data
 * change, and lays the children side by side from x 0. Their summed width bounds all scrolling.
 * Every touch goes to a GestureDetector: drags move the scroll position directly, flings hand it
 * to a Scroller that computeScroll steps frame by frame, and a tap maps its x plus the scroll
 * offset back to a child index. scrollTo clamps each position to the range 0 to content width
 * minus view width.
 */
package com.cydanix.custmui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontal list: the adapter's views are laid out left to right and the row scrolls by drag
 * and fling. A tap on an item goes to the OnItemClickListener. Items are made once per data change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure builds the children; the observer sets it again on each
	 * data change, and onMeasure clears it once the children are rebuilt.
	 */
	private boolean mReset = true;
	/**
	 * Sum of the children's measured widths from the last layout. It is 0 until then, so maxScroll
	 * is 0 and the row cannot scroll.
	 */
	private int mContentWidth;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mReset = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling as soon as the finger goes down; returning true lets the
				// detector go on to report scroll, fling and tap events.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Only mostly horizontal drags stop the parent from intercepting, so a vertical
				// container can still take vertical drags.
				if (Math.abs(dx) > Math.abs(dy)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// dx is the distance since the last scroll event and is positive when the finger
				// moves left, so adding it moves the content with the finger; scrollTo clamps the
				// result.
				scrollTo(getScrollX() + (int) dx, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The velocity is negated because a leftward fling (negative vx) must raise
				// scrollX; the 0 to maxScroll bounds keep the fling inside the content.
				mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap to content coordinates: with scrollX 150, a tap at x 40 picks
				// the child whose left-to-right span contains 190. The child index doubles as the
				// adapter position because children are added in adapter order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// Registers first, then forces a rebuild on the next measure even if the adapter never
		// sends a notification.
		mAdapter.registerDataSetObserver(mObserver);
		mObserver.onChanged();
		scrollTo(0, 0);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private int maxScroll() {
		// Example: content 900 wide in a view 320 wide gives 580; content narrower than the view
		// gives 0.
		return Math.max(0, mContentWidth - getWidth());
	}

	@Override
	public void scrollTo(int x, int y) {
		// Clamps x into the 0 to maxScroll range and drops any vertical scroll.
		super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mContentWidth;
	}

	@Override
	public void computeScroll() {
		// True while a fling is still moving; each step asks for another frame until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes every event here, so children never receive touches themselves; items react to
		// taps only through onSingleTapUp and performItemClick.
		mGesture.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mReset && mAdapter != null) {
			// This is the only place children are built, with null as convertView, so each data
			// change creates fresh views for all items.
			removeAllViewsInLayout();
			// getCount() is read on each pass, as the adapter may change its list while building a view
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
			mReset = false;
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// An unspecified width lets each child take its own width; its height follows the
			// parent's height spec.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The row is as tall as its tallest child, resolved against the parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x;
		// Clamps the current scroll again after the content width changes, for example when fewer
		// items shrink the row.
		scrollTo(getScrollX(), 0);
	}
}
