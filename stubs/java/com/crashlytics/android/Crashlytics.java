/*
 * Stand-in for Crashlytics: writes the keys and the non-fatal exceptions it is given to the
 * Android log (tag "Crashlytics") instead of reporting them.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, "setString: " + key + "=" + value);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
