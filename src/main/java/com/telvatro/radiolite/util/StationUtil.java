package com.telvatro.radiolite.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;

/**
 * Helpers for stations and other playables.
 */

public class StationUtil {

    /**
     * The name to show for a playable, or "" when there is none.
     */
    @NonNull
    public static String getPlayableName(@Nullable Playable playable) {
        String name = null;
        if (playable instanceof Selectable) {
            name = ((Selectable) playable).getName();
        } else if (playable instanceof RadioRecord) {
            name = ((RadioRecord) playable).getName();
        }
        return name == null ? "" : name;
    }

    /**
     * The station's own user agent when it has one, otherwise the app's.
     */
    @NonNull
    public static String getUserAgent(Context context, Playable playable) {
        if (playable instanceof Station && isUserAgentExistsForRadio((Station) playable)) {
            return ((Station) playable).getUserAgent();
        }
        return "RadioLite/2.1.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    public static boolean isUserAgentExistsForRadio(Station station) {
        return !TextUtils.isEmpty(station.getUserAgent());
    }
}
