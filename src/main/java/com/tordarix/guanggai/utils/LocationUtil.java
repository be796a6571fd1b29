/*
 * Copies a cached system position into two static fields that any code can read after init. init
 * never asks for a fresh fix, so the values are only as recent as the system's last known
 * location.
 */
package com.tordarix.guanggai.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Keeps the device's last known position; 0 until a provider has one.
 */
public class LocationUtil {

    public static double latitude;
    public static double longitude;

    public static void init(Activity activity) {
        // Goes on if either fine or coarse permission is granted. With neither, it returns early
        // and the previous values stay.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Only enabled providers are tried, in the order the system lists them. The first non-null
        // fix wins, and later providers are not read even if their fix is newer.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                return;
            }
        }
    }
}
