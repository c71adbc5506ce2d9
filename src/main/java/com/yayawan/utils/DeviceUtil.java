/*
 * Reads one value from the application's manifest meta-data as text.
 */
package com.yayawan.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {

    /** The application's meta-data value under key, from the manifest. */
    public static String getGameInfo(Context context, String key) {
        try {
            Object value = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get(key);
            // A missing key gives an empty string, and a value that is not a string, such as a
            // number, comes back as its text.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed package lookup also gives an empty string.
            return "";
        }
    }
}
