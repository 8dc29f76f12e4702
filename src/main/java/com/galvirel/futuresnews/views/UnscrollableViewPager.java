/*
 * ViewPager whose swipe paging is switched off until setScrollable(true) is called; pages can
 * still be changed in code.
 */
package com.galvirel.futuresnews.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnscrollableViewPager extends ViewPager {
    /**
     * Defaults to false in both constructors, so a new pager ignores swipes.
     */
    private boolean isScrollable = false;

    public UnscrollableViewPager(Context context) {
        super(context);
    }

    public UnscrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        isScrollable = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled means the pager never handles the drag itself.
        return (isScrollable) ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches for the page's children while paging is disabled.
        return (isScrollable) ? super.onInterceptTouchEvent(event) : false;
    }

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}
}
