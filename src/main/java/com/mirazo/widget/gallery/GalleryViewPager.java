/*
 * Gates a ViewPager's paging on the state of the currently shown TouchImageView, so a swipe
 * reaches the pager only when that view allows it. handleMotionEvent keeps the last ACTION_DOWN
 * point and turns each later move or up into a horizontal and vertical offset, and onTouchEvent
 * and onInterceptTouchEvent apply the same gate to that offset. mCurrentView must be set before
 * any touch arrives, since both handlers read it unconditionally.
 */
package com.mirazo.widget.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
	
	/**
	 * First-pointer position from the latest ACTION_DOWN; move and up offsets are measured from
	 * it.
	 */
	PointF last;
	public TouchImageView mCurrentView;
	
	public GalleryViewPager(Context context) {
		super(context);
	}
	public GalleryViewPager(Context context, AttributeSet attrs) {
	
		super(context, attrs);	
	}
	
	/**
	 * Returns {dx, dy} for move and up, and null for down and every other action. Example: a down
	 * at x=100 followed by a move to x=80 gives dx=-20.
	 */
	private float[] handleMotionEvent(MotionEvent event){
		
		float[] difference = null;
		
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	        last = new PointF(event.getX(0), event.getY(0));
	        break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_MOVE:
	    	PointF curr = new PointF(event.getX(0), event.getY(0));
	        difference = new float[]{curr.x - last.x, curr.y - last.y};
	        break;
	    }

		return difference;
	}
	
	 @Override
	 public boolean  onTouchEvent(MotionEvent event) {
		 boolean onTouch = false;
		 // An up event always reaches the pager here, whatever the gate below decides.
		 if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			 super.onTouchEvent(event);
		 } 
		 float[] difference = handleMotionEvent(event);
		 
		 // Otherwise a leftward drag (dx<0) passes only with onRightSide set, a rightward one only
		 // with onLeftSide, and a null offset with either flag set; anything else returns false
		 // without forwarding the event.
		 if(mCurrentView.pagerCanScroll()) {
			 onTouch = super.onTouchEvent(event);
		 }
		 else if (difference != null && mCurrentView.onRightSide && difference[0] < 0){
			 onTouch = super.onTouchEvent(event);
		 }
		 else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0)
		 {
			 onTouch = super.onTouchEvent(event);
		 }
		 else if (difference == null  && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) 
		 {
			 onTouch = super.onTouchEvent(event);
		 }
		 
		 return onTouch;
		
	 }
	
	
	 @Override
	 public boolean  onInterceptTouchEvent(MotionEvent event) {
		 boolean onTouch = false;
		 if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			 super.onInterceptTouchEvent(event);
		 } 
		 float[] difference = handleMotionEvent(event);
		 
		 if(mCurrentView.pagerCanScroll()) {
			 onTouch = super.onInterceptTouchEvent(event);
		 }
		 else if (difference != null && mCurrentView.onRightSide && difference[0] < 0){
			 onTouch = super.onInterceptTouchEvent(event);
		 }
		 else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0)
		 {
			 onTouch = super.onInterceptTouchEvent(event);
		 }
		 else if (difference == null  && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) 
		 {
			 onTouch = super.onInterceptTouchEvent(event);
		 }
		 
		 return onTouch;
		
	 }
}
