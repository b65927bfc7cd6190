package com.telvatro.radiolite.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telvatro.radiolite.managers.SettingsManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP requests. Call these off the main thread.
 */

public class RestUtil {

    private static final String LOG_TAG = RestUtil.class.getSimpleName();

    /**
     * Fetches the "day today" text from the address in the settings.
     * @return the body text, or "" on any failure
     */
    @NonNull
    public static String loadTodayWorldAround() {
        String url = SettingsManager.getInstance().getSettings().getDayTodayURL();
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return "";
            }
            return response.body().string();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "loadTodayWorldAround: " + e.getMessage());
            return "";
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
