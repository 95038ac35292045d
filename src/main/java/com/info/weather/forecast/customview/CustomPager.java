/*
 * Wraps ViewPager so that swiping can be switched off, and so that an empty pager or a failing
 * superclass call never takes a gesture or throws. Both touch hooks pass the event to ViewPager
 * only while pagingEnabled is true and there is content. setCurrentItem is not gated by the flag,
 * so code can still change pages while swiping is off.
 */
package com.info.weather.forecast.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;

public class CustomPager extends ViewPager {
    /**
     * Starts true, so the pager swipes until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled =true;
    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                // A null adapter does not block the event here. Only zero children, or an adapter
                // reporting zero items, returns false and leaves the gesture to other views.
                if (getChildCount() == 0 || (getAdapter() != null && (getAdapter().getCount() == 0))) {
                    return false;
                }
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {

            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {

            // Any exception from ViewPager is dropped, and the method falls through to return
            // false, treating the event as unhandled.
            try {
                if (getChildCount() == 0 || (getAdapter() != null && (getAdapter().getCount() == 0))) {
                    return false;
                }
                return super.onTouchEvent(event);
            } catch (Exception e) {

            }
        }

        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Failures are logged instead of thrown, so callers never see an exception from changing
        // the page.
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }


    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


}
