/*
 * Lets the refresh layout claim vertical pulls while handing sideways drags to its children. Once
 * a move strays horizontally from the down point by more than the system touch slop, interception
 * is refused for that event.
 */
package com.info.weather.forecast.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticleOnlySwipeRefreshLayout extends SwipeRefreshLayout {
    private float downX;
    private int touchSlop;

    public VerticleOnlySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal drift up to this many pixels still lets the refresh layout intercept.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action=event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downX=event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is always measured from the last ACTION_DOWN, so each later move is
                // judged against the same start point.
                if(Math.abs(event.getX()-downX)>touchSlop)
                    return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
