/*
 * A HumidityWidgetBase provider whose only override is its layout resource, widget_1x1_pro.
 */
package com.info.weather.forecast.widgetprovider;

import com.info.weather.forecast.R;

import app.widget.HumidityWidgetBase;

public class Widget1x1Pro extends HumidityWidgetBase {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_1x1_pro;
    }

}
