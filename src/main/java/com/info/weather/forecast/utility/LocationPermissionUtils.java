package com.info.weather.forecast.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public abstract class LocationPermissionUtils {
    /**
     * Check permission location
     *
     * @return true if location permission is granted: from Android 12 on either
     * fine or coarse is enough, before that both are needed
     */
    public static boolean hasLocationPermission(Context context) {
        int permissionFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // API 31 lets users grant only approximate location, so coarse alone must be enough there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return permissionFine == PackageManager.PERMISSION_GRANTED
                    || permissionCoarse == PackageManager.PERMISSION_GRANTED;
        }

        return permissionFine == PackageManager.PERMISSION_GRANTED
                && permissionCoarse == PackageManager.PERMISSION_GRANTED;
    }
}
