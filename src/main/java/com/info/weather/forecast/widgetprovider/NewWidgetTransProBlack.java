/*
 * A ClockWidgetBase provider whose only override is its layout resource,
 * widget_trans_2x2_clock_pro_black.
 */
package com.info.weather.forecast.widgetprovider;

import com.info.weather.forecast.R;

import app.widget.ClockWidgetBase;

public class NewWidgetTransProBlack extends ClockWidgetBase {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_trans_2x2_clock_pro_black;
    }
}
