/*
 * Robolectric shadow of MediaSession that adds each session to a static list. On setExtras it
 * stores the bundle through the framework's own code, then posts onExtrasChanged to every callback
 * of every recorded controller whose token equals this session's. Because delivery is posted to
 * the main looper, a test must idle (AppHost.idle, say) before callbacks see the extras, and
 * playback states posted before them arrive first. find(token) lets HostTransportControlsShadow
 * route commands to the right session, and the resetter clears both this list and the base
 * shadow's state.
 */
package com.telvatro.radiolite.host;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's media session service: records every session and hands its extras to the callbacks
 * of the controllers that hold its token, which Robolectric alone does not do.
 */
@Implements(MediaSession.class)
public class HostMediaSessionShadow extends ShadowMediaSession {

    static final List<MediaSession> SESSIONS = new ArrayList<>();

    @RealObject
    private MediaSession mSession;

    @Override
    @Implementation
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        SESSIONS.add(mSession);
    }

    /**
     * Like the system service, the extras reach the controllers later, on their looper: after
     * the playback states the session set before them.
     */
    @Implementation
    protected void setExtras(final Bundle extras) {
        // The @Direct reflector reaches the real method; calling mSession.setExtras here would
        // come back into this shadow and recurse.
        reflector(MediaSessionReflector.class, mSession).setExtras(extras);
        Handler main = new Handler(Looper.getMainLooper());
        for (final MediaController controller : new ArrayList<>(HostMediaControllerShadow.CONTROLLERS)) {
            // Only controllers built on this session's token get the extras.
            if (mSession.getSessionToken().equals(controller.getSessionToken())) {
                for (final MediaController.Callback callback : shadowOf(controller).getCallbacks()) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the runnable runs, so a callback unregistered
                            // between the post and the run gets nothing.
                            if (shadowOf(controller).getCallbacks().contains(callback)) {
                                callback.onExtrasChanged(extras);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Linear search returning the first session with an equal token, or null once the list has
     * been reset or no session matches.
     */
    static MediaSession find(MediaSession.Token token) {
        for (MediaSession session : SESSIONS) {
            if (session.getSessionToken().equals(token)) {
                return session;
            }
        }
        return null;
    }

    @Resetter
    public static void reset() {
        // Clears the base shadow's state as well as this list.
        ShadowMediaSession.reset();
        SESSIONS.clear();
    }

    @ForType(MediaSession.class)
    interface MediaSessionReflector {
        @Direct
        void setExtras(Bundle extras);
    }
}
