/*
 * Stand-in for the Google Cast framework: one local cast device; no network.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * The cast entry point of the app, one per process.
 */
public class CastContext {

    private static CastContext sCastContext;

    private final SessionManager mSessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sCastContext == null) {
            sCastContext = new CastContext();
        }
        return sCastContext;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
