/*
 * When built with a BaseActivity as its context, the view keeps that activity for getBaseActivity
 * and calls its onResumeExtra once during construction; for any other context getBaseActivity
 * returns null.
 */
package com.info.weather.forecast.atom;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements WeatherView {
    private BaseActivity baseActivity;


    public BaseFrameLayout(Context context) {
        super(context);
        attachBaseActivity(context);
    }

    private void attachBaseActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            ((BaseActivity) context).onResumeExtra();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }


}
