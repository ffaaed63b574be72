/*
 * Extends the circle page indicator so that, after its own handling of a page selection, it passes
 * the selected position on to one optional extra listener.
 */
package com.mirazo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

public class GuideIndicator extends CirclePageIndicator {

    /**
     * Only onPageSelected is forwarded to this listener; its other callbacks are never called
     * here.
     */
    private ViewPager.OnPageChangeListener mGuidePageChangeListener;

    public GuideIndicator(Context context) {
        super(context);
    }

    public GuideIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        if (mGuidePageChangeListener != null) {
            mGuidePageChangeListener.onPageSelected(position);
        }

    }

    /**
     * Setting a listener replaces the previous one, and null stops the forwarding.
     */
    public void setOnPageSelectedListener(ViewPager.OnPageChangeListener onPageChangedListener) {
        mGuidePageChangeListener = onPageChangedListener;
    }
}
