/*
 * A self-drawn picker that keeps only an index into a WheelAdapter and draws up to two items above
 * and below it around a shaded middle band. Touch handling turns vertical finger travel into index
 * changes through setCurrentItem, which clamps the index and notifies the changing listeners only
 * when the index actually moves.
 */
package com.mirazo.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five items of a WheelAdapter with the current one in the middle band. A vertical drag
 * moves one item per row height; a tap above or below the band steps by one.
 */
public class WheelView extends View {

	static final int VISIBLE_ITEMS = 5;

	WheelAdapter adapter;
	int currentItem;
	/**
	 * Called synchronously from setCurrentItem with the old and new index.
	 */
	List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int itemHeight;
	/**
	 * downY and downItem are captured at touch-down so each move sets the index from the start of
	 * the drag; dragged suppresses the tap step on release.
	 */
	float downY;
	int downItem;
	boolean dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Keeps the index inside a shorter new adapter; with an empty adapter the index is left
		// unchanged.
		if (currentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored and no listener fires.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		// One digit width of padding on each side of the longest item; without an adapter, two
		// digits are assumed.
		int width = (int) (paint.measureText("0") * (length + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getHeight() / 2;
		paint.setColor(0xFFEEEEEE);
		// The middle band is drawn even without an adapter.
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		if (adapter == null) {
			return;
		}
		// Shifts the baseline by half of ascent plus descent, centring the text vertically on the
		// band.
		float baseline = center - (paint.descent() + paint.ascent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			// Rows past either end of the list are left blank.
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
				canvas.drawText(adapter.getItem(index), getWidth() / 2, baseline + i * itemHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled wheel returns false, leaving the touch to other views.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			downY = event.getY();
			downItem = currentItem;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Steps are truncated toward zero and counted from downItem: with 60 px rows, an
			// upward drag of 130 px moves two items forward, and dragging down moves back.
			int steps = (int) ((downY - event.getY()) / itemHeight);
			if (steps != 0) {
				dragged = true;
			}
			setCurrentItem(downItem + steps);
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				// y is measured from the centre: a tap more than half a row above moves back one,
				// more than half a row below moves forward one, and a tap inside the band does
				// nothing.
				float y = event.getY() - getHeight() / 2;
				if (y < -itemHeight / 2) {
					setCurrentItem(currentItem - 1);
				} else if (y > itemHeight / 2) {
					setCurrentItem(currentItem + 1);
				}
			}
			break;
		}
		return true;
	}
}
