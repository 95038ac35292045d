package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.info.weather.forecast.utility.LocationPermissionUtils;

/**
 * Runtime permission checks and requests.
 */
public class RuntimePermissions {
    /**
     * The request code HomeActivity.onRequestPermissionsResult handles.
     */
    public static final int REQUEST_CODE_LOCATION = 1004;

    public static boolean checkAccessLocationPermission(Context context) {
        return LocationPermissionUtils.hasLocationPermission(context);
    }

    /**
     * Asks for fine and coarse location; the context must be an Activity.
     */
    public static void requestLocationPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_CODE_LOCATION);
    }

    public static boolean checkOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
