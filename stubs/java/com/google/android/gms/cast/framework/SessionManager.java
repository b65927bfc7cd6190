/*
 * Stand-in for the Google Cast framework: one local cast device; no network.
 */
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current session with the one device ("Living Room TV") and tells its listeners on the
 * main looper when it starts or ends.
 */
public class SessionManager {

    private static final String DEVICE_NAME = "Living Room TV";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<>();
    private CastSession mCurrentSession;
    private int mSessionCount;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener,
                                          Class<CastSession> sessionClass) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener,
                                             Class<CastSession> sessionClass) {
        mListeners.remove(listener);
    }

    public void endCurrentSession(boolean stopCasting) {
        if (mCurrentSession == null) {
            return;
        }
        final CastSession session = mCurrentSession;
        mCurrentSession = null;
        session.end();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
                    listener.onSessionEnded(session, 0);
                }
            }
        });
    }

    /**
     * Connects the one device, as choosing it in the cast dialog does.
     */
    void startSession() {
        if (mCurrentSession != null) {
            return;
        }
        final CastSession session = new CastSession(new CastDevice(DEVICE_NAME));
        final String sessionId = "session-" + (++mSessionCount);
        mCurrentSession = session;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
                    listener.onSessionStarted(session, sessionId);
                }
            }
        });
    }
}
