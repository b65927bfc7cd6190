/*
 * Provides level-named static wrappers i, d, v, w and e, each passing the matching
 * android.util.Log priority to one private method. That method's body is empty, so every call
 * returns without printing anything.
 */
package com.telvatro.radiolite.util;

import android.util.Log;

public class LogUtil {


    public static void i(String tag, String message) {
        showLog(Log.INFO, tag, message);
    }

    public static void d(String tag, String message) {
        showLog(Log.DEBUG, tag, message);
    }

    public static void v(String tag, String message) {
        showLog(Log.VERBOSE, tag, message);
    }

    public static void w(String tag, String message) {
        showLog(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        showLog(Log.ERROR, tag, message);
    }

    // Logging output is disabled.
    private static void showLog(int level, String tag, String message) {
    }

}
