/*
 * An HourlyWidgetBase provider whose only override is its layout resource, widget_4x1_pro_black.
 */
package com.info.weather.forecast.widgetprovider;

import com.info.weather.forecast.R;

import app.widget.HourlyWidgetBase;

public class KWidgetProBlack  extends HourlyWidgetBase{

    @Override
    protected int getLayoutId() {
        return R.layout.widget_4x1_pro_black;
    }

}
