/*
 * Stand-in for the Google Cast framework: one local cast device; no network.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A session with the one device; connected from its start until it ends.
 */
public class CastSession {

    private final CastDevice mCastDevice;
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();
    private boolean mConnected = true;

    CastSession(CastDevice castDevice) {
        mCastDevice = castDevice;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public CastDevice getCastDevice() {
        return mCastDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    void end() {
        mConnected = false;
        mRemoteMediaClient.stop();
    }
}
