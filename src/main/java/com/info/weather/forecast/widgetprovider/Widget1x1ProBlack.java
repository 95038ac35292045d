/*
 * A HumidityWidgetBase provider whose only override is its layout resource, widget_1x1_pro_black.
 */
package com.info.weather.forecast.widgetprovider;

import com.info.weather.forecast.R;

import app.widget.HumidityWidgetBase;

public class Widget1x1ProBlack extends HumidityWidgetBase {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_1x1_pro_black;
    }

}
