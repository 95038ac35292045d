/*
 * A ClockDateWidgetBase provider whose only override is its layout resource,
 * widget_trans_3x3_clock_date_pro_w.
 */
package com.info.weather.forecast.widgetprovider;

import com.info.weather.forecast.R;

import app.widget.ClockDateWidgetBase;

public class WidgetTransPro extends ClockDateWidgetBase {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_trans_3x3_clock_date_pro_w;
    }
}
