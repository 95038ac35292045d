package com.info.weather.forecast.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.utility.StatusBarUtils;
import com.info.weather.forecast.utility.Utils;

public class ShowPolicyActivity extends AppCompatActivity {

	@BindView
	TextView tvMoreInfo;


	/**
	 * Edge-to-edge is enabled only on API 35 and up, the same gate applyWindowInsets uses.
	 */
	private void enableEdgeToEdge() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			EdgeToEdge.enable(this, SystemBarStyle.dark(Color.TRANSPARENT),
					SystemBarStyle.auto(EdgeToEdge.getDefaultLightScrim(), EdgeToEdge.getDefaultDarkScrim()));
		}
	}

	private void applyWindowInsets() {
		ViewGroup layoutTop = findViewById(R.id.layout_top);
		ViewGroup layoutMain = findViewById(R.id.layout_main);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && layoutTop != null) {
			ViewCompat.setOnApplyWindowInsetsListener(layoutTop, (v, insets) -> applyInsets(layoutTop, layoutMain, v, insets));
		}
	}

	/**
	 * The top layout takes the side and bottom inset padding, and the main layout the top.
	 * Returning CONSUMED keeps child views from padding again.
	 */
	private static WindowInsetsCompat applyInsets(ViewGroup layoutTop, ViewGroup layoutMain, View v, WindowInsetsCompat insets) {
		Insets statusBars =
				insets.getInsets(WindowInsetsCompat.Type.systemBars());
		layoutTop.setPadding(statusBars.left, 0, statusBars.right, statusBars.bottom);
		if (layoutMain != null) {
			layoutMain.setPadding(0, statusBars.top, 0, 0);
		}
		return WindowInsetsCompat.CONSUMED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableEdgeToEdge();
		StatusBarUtils.setStatusBarColor(this, R.color.bg);
		setContentView(R.layout.activity_show_policy);
		// Binding must follow setContentView. tvMoreInfo is null until then, so the underline line
		// must come after this.
		ButterKnife.bind(this);
		applyWindowInsets();
		tvMoreInfo.setPaintFlags(tvMoreInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	@OnClick
	void onGotIt() {
		Intent mainActivity = new Intent(ShowPolicyActivity.this, HomeActivity.class);
		startActivity(mainActivity);
		// Finishing means Back from the home screen does not return to the policy.
		finish();
	}

	@OnClick
	void onMore() {
		Utils.openWebsite(ShowPolicyActivity.this);
	}
}
