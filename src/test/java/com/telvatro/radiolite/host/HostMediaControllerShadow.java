/*
 * Robolectric shadow of MediaController that adds each constructed controller to a static list,
 * which HostMediaSessionShadow walks to deliver session extras; the resetter empties the list
 * between tests.
 */
package com.telvatro.radiolite.host;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's record of every media controller, so a session's extras can reach them.
 */
@Implements(MediaController.class)
public class HostMediaControllerShadow extends ShadowMediaController {

    static final List<MediaController> CONTROLLERS = new ArrayList<>();

    @RealObject
    private MediaController mController;

    @Override
    @Implementation
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        // Added after the real constructor has run, so the session token is already set when the
        // session shadow compares it.
        CONTROLLERS.add(mController);
    }

    @Resetter
    public static void reset() {
        CONTROLLERS.clear();
    }
}
