/*
 * Stand-in for the Google Cast framework: one local cast device; no network.
 */
package com.google.android.gms.cast;

/**
 * The one cast device of the stand-in.
 */
public class CastDevice {

    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
