/*
 * Shows an ad-removal screen that displays a price supplied by the caller and returns the user's
 * choice to it. The caller passes the price as the INTENT_PARAM_PRICE extra, and tapping the pay
 * button finishes with RESULT_OK and REMOVE_ADS_METHOD set to 1. The annotated view fields and
 * click handler are connected by ButterKnife.bind through RemoveAdsActivity_ViewBinding, so they
 * can only be used after onCreate has bound them.
 */
package com.info.weather.forecast.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.SystemBarStyle;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.info.weather.forecast.R;
import com.info.weather.forecast.utility.StatusBarUtils;

public class RemoveAdsActivity extends AppCompatActivity {

    /**
     * Package-private rather than private because RemoveAdsActivity_ViewBinding assigns these
     * fields directly.
     */
    @BindView(R.id.tv_bt_video) TextView tvBtVideo;
    @BindView(R.id.tv_price) TextView tvPrice;


    private void enableEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this, SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.auto(EdgeToEdge.getDefaultLightScrim(), EdgeToEdge.getDefaultDarkScrim()));
        }
    }

    /**
     * Works the same way as in NotifySettingActivity: only on Android 15 and later, the app bar
     * gets side and bottom padding and the content gets top padding equal to the status bar
     * height.
     */
    private void applyWindowInsets() {
        final ViewGroup appBarLayout = findViewById(R.id.appbar_layout);
        final ViewGroup contentLayout = findViewById(R.id.content_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && appBarLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Adjust AppBarLayout for status bar and navigation bar
                appBarLayout.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom); // Include left and right padding

                // Adjust the main content
                if (contentLayout != null) {
                    contentLayout.setPadding(0, systemBars.top, 0, 0); // Apply status bar height
                }

                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    @OnClick(R.id.pay_button)
    void onChoicePay() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("REMOVE_ADS_METHOD", 1);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableEdgeToEdge();

        StatusBarUtils.setStatusBarColor(RemoveAdsActivity.this, R.color.theme_day_accent);

        setContentView(R.layout.activity_remove_ads);
        // Binding has to follow setContentView because it looks up views in the inflated layout,
        // and it throws if any required view is absent.
        ButterKnife.bind(this);
        applyWindowInsets();

        Toolbar toolbar = findViewById(R.id.toolbar_weather);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // handle Back arrow on Toolbar
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing extra or an empty string leaves tvPrice with the visibility set in the layout;
        // any non-empty price is shown exactly as given.
        String price = null;
        if (getIntent() != null) {
            price = getIntent().getStringExtra("INTENT_PARAM_PRICE");
        }
        if (price != null && !price.isEmpty()) {
            tvPrice.setText(price);
            tvPrice.setVisibility(View.VISIBLE);
        }
    }

}
