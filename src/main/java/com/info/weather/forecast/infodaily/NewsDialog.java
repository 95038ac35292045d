/*
 * Holds the weather card's view references and four click handlers. NewsDialog_ViewBinding fills
 * the fields from a source view and calls the handlers from its click listeners.
 */
package com.info.weather.forecast.infodaily;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.info.weather.forecast.customview.IosTextView;

public class NewsDialog {

    CardView containerWeatherNews;
    ImageView ivBackgroundWeatherNews;
    ImageView ivSummary;
    TextView tvSummary;
    TextView tvDate;
    IosTextView tvTemperature;
    TextView tvAddressName;
    TextView tvHour;
    TextView tvHourType;
    TextView tvTypeTemperature;
    TextView tvWind;
    TextView tvRainProbability;
    TextView tvMaxTemperature;
    TextView tvMinTemperature;
    TextView tvLinkToAppSettings;
    LinearLayout llAdsWeatherNews;
    LinearLayout llTurnOffFeature;
    LinearLayout llContentNews;

    /**
     * Called by NewsDialog_ViewBinding when iv_root_background is clicked.
     */
    void onClickContainer(){

    }
    void onGotIt(){

    }
    void onMoreDetails(){

    }
    void onOpenAppSettings(){

    }
}
