/*
 * A ViewPager that, while paging is disabled, neither handles nor intercepts touches, so swipes
 * cannot change the page.
 */
package com.prirero.android.ui.layouts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The legacy login's pager, whose swiping can be switched off.
 */
public class LoginViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public LoginViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits: when paging is disabled, the superclass never sees the event and
        // false is returned.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets child views keep their touches instead of the pager claiming a
        // drag.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
