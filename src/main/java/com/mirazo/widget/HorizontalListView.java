/*
 * A horizontal AdapterView that builds a child for every adapter item, lays the children side by
 * side shifted left by offset, and scrolls by changing that offset. All touches go to a
 * GestureDetector: drags move offset directly, flings feed a Scroller that the flinger runnable
 * polls, and taps and long presses map x to a child index. An adapter change sets dataChanged, and
 * the next onMeasure rebuilds the children; onLayout then clamps offset before placing them. A
 * scroll state reaches the listener only when it changes.
 */
package com.mirazo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.mirazo.widget.HorizontalListView.OnScrollStateChangedListener.ScrollState;

/**
 * Lays every adapter view out in one row, scrolled sideways by drag or fling. Child index equals
 * adapter position; taps and long presses are reported with it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public static interface OnScrollStateChangedListener {
		enum ScrollState { SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING }

		public void onScrollStateChanged(ScrollState scrollState);
	}

	ListAdapter adapter;
	/**
	 * Pixels scrolled from the left, kept within 0..maxOffset(); each child is placed at its
	 * running x minus this.
	 */
	int offset;
	/**
	 * The sum of the children's measured widths from the last onMeasure; maxOffset depends on it.
	 */
	int contentWidth;
	boolean dataChanged;
	Scroller scroller;
	GestureDetector gestureDetector;
	OnScrollStateChangedListener scrollStateListener;
	ScrollState scrollState = ScrollState.SCROLL_STATE_IDLE;

	/**
	 * Steps the fling about every 16 ms until the Scroller is done, then reports idle.
	 */
	Runnable flinger = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollToX(scroller.getCurrX());
				postDelayed(this, 16);
			} else {
				setScrollState(ScrollState.SCROLL_STATE_IDLE);
			}
		}
	};

	DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only flags the rebuild; fill runs in the next onMeasure.
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling in progress, so the finger takes over.
				removeCallbacks(flinger);
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// A mostly horizontal drag keeps the parent from intercepting the gesture.
				if (Math.abs(dx) > Math.abs(dy)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				// dx is the distance since the previous event and is positive when the finger
				// moves left, so it adds to offset.
				scrollToX(offset + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a rightward fling (positive vx) must reduce offset;
				// the 0..maxOffset bounds keep the fling inside the content.
				scroller.fling(offset, 0, (int) -vx, 0, 0, maxOffset(), 0, 0);
				setScrollState(ScrollState.SCROLL_STATE_FLING);
				post(flinger);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int pos = positionAt(e.getX());
				if (pos >= 0) {
					performItemClick(getChildAt(pos), pos, adapter.getItemId(pos));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int pos = positionAt(e.getX());
				if (pos >= 0 && getOnItemLongClickListener() != null) {
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(pos), pos, adapter.getItemId(pos));
				}
			}
		});
		// Turns off double-tap detection, so every tap reaches onSingleTapUp as its own click.
		gestureDetector.setOnDoubleTapListener(null);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer trigger a rebuild here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts scrolled fully left, with all old children dropped.
		offset = 0;
		removeAllViewsInLayout();
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		scrollStateListener = listener;
	}

	@Override
	public int getFirstVisiblePosition() {
		for (int i = 0; i < getChildCount(); i++) {
			// Child index equals adapter position, so the first child whose right edge is past 0
			// gives the first visible position.
			if (getChildAt(i).getRight() > 0) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public int getLastVisiblePosition() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getLeft() < getWidth()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * The on-screen view of that adapter position, or null.
	 */
	public View getChild(int position) {
		if (position < 0 || position >= getChildCount()) {
			return null;
		}
		View child = getChildAt(position);
		// Off-screen children exist, but this returns null for them.
		return child.getRight() > 0 && child.getLeft() < getWidth() ? child : null;
	}

	void fill() {
		dataChanged = false;
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		// Old children are offered as convertView only when there is a single view type, so any
		// old view fits its slot; child i reuses old child i.
		boolean reuse = adapter != null && adapter.getViewTypeCount() == 1;
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, reuse && i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// A child without params gets its natural width and the full height.
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// With preventRequestLayout true, the child is added without requesting another layout
			// from inside onMeasure.
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fill();
		}
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A positive lp.width is used exactly; MATCH_PARENT and WRAP_CONTENT both measure at
			// natural width.
			int w = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(w, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		contentWidth = width;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Re-clamps after the data or the view width changed: 1000 px of content in a 500 px view
		// allows offsets up to 500, so a stale 900 becomes 500.
		offset = Math.max(0, Math.min(offset, maxOffset()));
		positionChildren();
	}

	void positionChildren() {
		int x = -offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	int maxOffset() {
		return Math.max(0, contentWidth - getWidth());
	}

	void scrollToX(int x) {
		// If the clamped target equals the current offset, nothing is repositioned or redrawn.
		x = Math.max(0, Math.min(x, maxOffset()));
		if (x != offset) {
			offset = x;
			positionChildren();
			invalidate();
		}
	}

	int positionAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// x is in this view's coordinates and relies on the child bounds set by
			// positionChildren.
			if (x >= child.getLeft() && x < child.getRight()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	void setScrollState(ScrollState state) {
		if (state != scrollState) {
			scrollState = state;
			if (scrollStateListener != null) {
				scrollStateListener.onScrollStateChanged(state);
			}
		}
	}

	/**
	 * Every event goes to the gesture detector and is consumed here, so children never receive
	 * touches; taps arrive through performItemClick instead. The detector runs first: on an UP
	 * that ends in a fling, onFling has already started the Scroller, so the state stays FLING
	 * until flinger ends it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			setScrollState(ScrollState.SCROLL_STATE_IDLE);
		}
		return true;
	}
}
