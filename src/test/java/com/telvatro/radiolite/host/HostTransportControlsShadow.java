/*
 * Robolectric shadow of MediaController.TransportControls that routes play, pause, stop,
 * skipToNext, seekTo and sendCustomAction to the session behind the controller. send() reads the
 * outer controller from the inner class's synthetic this$0 field, finds the recorded session with
 * the same token through HostMediaSessionShadow.find, and calls the named method reflectively on
 * that session's mCbStub. The caller's package, pid and uid are put before the command's own
 * arguments. When no recorded session matches, the command is dropped with no error.
 */
package com.telvatro.radiolite.host;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's media session service for transport controls: each command goes to the callback stub
 * of the session that the controller's token names, as the system service would send it.
 */
@Implements(MediaController.TransportControls.class)
public class HostTransportControlsShadow {

    @RealObject
    private MediaController.TransportControls mControls;

    @Implementation
    protected void play() {
        send("onPlay");
    }

    @Implementation
    protected void pause() {
        send("onPause");
    }

    @Implementation
    protected void stop() {
        send("onStop");
    }

    @Implementation
    protected void skipToNext() {
        send("onNext");
    }

    @Implementation
    protected void seekTo(long position) {
        send("onSeekTo", ClassParameter.from(long.class, position));
    }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        send("onCustomAction", ClassParameter.from(String.class, action),
                ClassParameter.from(Bundle.class, args));
    }

    private void send(String method, ClassParameter<?>... extra) {
        // TransportControls is a non-static inner class of MediaController, so its enclosing
        // controller sits in the synthetic field this$0.
        MediaController controller = ReflectionHelpers.getField(mControls, "this$0");
        MediaSession session = HostMediaSessionShadow.find(controller.getSessionToken());
        if (session == null) {
            // A reset session list, or a controller whose session was never recorded, makes the
            // command a no-op.
            return;
        }
        Object stub = ReflectionHelpers.getField(session, "mCbStub");
        // Three caller fields come first, for example seekTo(5000) becomes onSeekTo(package, pid,
        // uid, 5000L) with four parameters.
        ClassParameter<?>[] params = new ClassParameter<?>[3 + extra.length];
        params[0] = ClassParameter.from(String.class, controller.getPackageName());
        // Pid and uid of this test process, since controller and session run in the same JVM.
        params[1] = ClassParameter.from(int.class, Process.myPid());
        params[2] = ClassParameter.from(int.class, Process.myUid());
        System.arraycopy(extra, 0, params, 3, extra.length);
        ReflectionHelpers.callInstanceMethod(stub, method, params);
    }
}
