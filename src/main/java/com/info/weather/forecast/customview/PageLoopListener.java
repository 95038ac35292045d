/*
 * Keeps a ViewPager looping. When a selection lands on the first or last page, a non-animated jump
 * to the matching inner page is posted 300 ms later, and the adapter is told which position was
 * selected. Scroll and selection events go on to an optional delegate with positions lowered by
 * one, while scroll states pass through unchanged. The page count comes from the pager's own
 * adapter, but setPageAddress goes to the adapter given to the constructor.
 */
package com.info.weather.forecast.customview;

import app.forecast.adapters.WeatherPagerAdapter;

import android.os.Handler;
import android.os.Message;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Makes a pager loop: the pages at both ends are stand-ins that jump to their
 * real counterpart, and positions handed to the delegate skip the leading stand-in.
 */
public class PageLoopListener implements ViewPager.OnPageChangeListener, Handler.Callback {
    private ViewPager pager;
    private WeatherPagerAdapter adapter;
    private ViewPager.OnPageChangeListener delegate;

    public PageLoopListener(ViewPager pager, WeatherPagerAdapter adapter, ArrayList listAddress) {
        this.pager = pager;
        this.adapter = adapter;
    }

    /**
     * With 5 pages, position 0 jumps to 3 and position 4 jumps to 1, while inner positions stay
     * put. With fewer than two pages it never jumps. setPageAddress gets the selected position,
     * not the jump target.
     */
    private void wrapPosition(int position) {
        final int count = pager.getAdapter().getCount();
        int lastIndex = count - 1;
        if (lastIndex > 0) {
            if (position == 0) {
                pager.setCurrentItem(count - 2, false);
            } else if (position == lastIndex) {
                pager.setCurrentItem(1, false);
            }
        }
        adapter.setPageAddress(position);
    }

    /**
     * The position is a final copy, so each posted run checks the page that was selected at
     * posting time.
     */
    private void scheduleWrap(final int position) {
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                wrapPosition(position);
            }
        }, 300);
    }

    private void dispatchScrollState(int state) {
        if (delegate != null)
            delegate.onPageScrollStateChanged(state);
    }

    /**
     * Pager page 1 reaches the delegate as 0, and page 0 as -1.
     */
    private void dispatchScrolled(int position, float offset, int pixels) {
        if (delegate != null)
            delegate.onPageScrolled(position - 1, offset, pixels);
    }

    private void dispatchSelected(int position) {
        if (delegate != null)
            delegate.onPageSelected(position - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        dispatchScrollState(state);
    }

    @Override
    public void onPageScrolled(int position, float offset, int pixels) {
        dispatchScrolled(position, offset, pixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The jump is only posted here, so the delegate hears of this position first.
        scheduleWrap(position);
        dispatchSelected(position);
    }

    /**
     * Returning false lets a Handler built with this callback fall back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
