/*
 * An ImageView drawn through its own Matrix. fit scales the drawable to sit inside the view and
 * resets scale to 1; zoom multiplies around a focus point within 1..MAX_SCALE; apply re-centres or
 * clamps the translation after every change. Pinches and double taps go to zoom or fit, and
 * one-finger moves pan only when zoomed. Every path ends in apply, which also refreshes the edge
 * flags, and a new drawable or view size always returns to the fitted state.
 */
package com.mirazo.widget.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that zooms by pinch or double tap and pans when zoomed.
 * onLeftSide/onRightSide tell GalleryViewPager when the image is panned to that edge.
 */
public class TouchImageView extends ImageView {

	static final float MAX_SCALE = 4f;

	Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size: 1 is fitted and MAX_SCALE is the largest.
	 */
	float scale = 1f;
	boolean onLeftSide = true;
	boolean onRightSide = true;
	PointF last = new PointF();
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * True only at the fitted size, where the whole image is visible and there is nothing to pan.
	 */
	public boolean pagerCanScroll() {
		return scale <= 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	void fit() {
		Drawable d = getDrawable();
		// matrix is null if the superclass constructor sets a drawable before this class's field
		// initializers have run. A zero-width view or a drawable without an intrinsic size is
		// skipped until a later call.
		if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Uniform scale set by the tighter axis: a 2000×1000 image in a 1000×1000 view gets 0.5
		// and shows at 1000×500.
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		scale = 1f;
		apply();
	}

	void zoom(float newScale, float x, float y) {
		// Clamped to 1..MAX_SCALE, and the matrix is scaled by the ratio: going from 2 to 3 scales
		// it by 1.5 about (x, y).
		newScale = Math.max(1f, Math.min(newScale, MAX_SCALE));
		float factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, x, y);
		apply();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, otherwise keeps the view
	 * covered, then records the edges.
	 */
	void apply() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// The drawable's bounds mapped through the matrix give its current on-screen rectangle.
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float dx = 0;
		float dy = 0;
		if (r.width() <= getWidth()) {
			// For example, a 600 px wide image in a 1000 px view gets its left edge moved to 200.
			dx = (getWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < getWidth()) {
			dx = getWidth() - r.right;
		}
		if (r.height() <= getHeight()) {
			dy = (getHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		// One pixel of slack absorbs float rounding at an edge.
		onLeftSide = r.left + dx >= -1;
		onRightSide = r.right + dx <= getWidth() + 1;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped during a pinch and at the fitted size, but last is still updated
			// so the next move doesn't jump.
			if (!scaleDetector.isInProgress() && scale > 1f) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				apply();
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifted finger's index is given, so the remaining finger (index 0 or 1) becomes
			// the pan reference and the image doesn't jump.
			int other = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(other), event.getY(other));
			break;
		}
		// All events are consumed, so the detectors see the full gesture.
		return true;
	}
}
