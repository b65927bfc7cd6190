/*
 * Stand-in for Firebase Instance ID: the token is a random UUID made once per run.
 */
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
            Log.i("FirebaseInstanceId", "token: " + sInstance.mToken);
        }
        return sInstance;
    }

    private FirebaseInstanceId() {}

    public String getToken() {
        return mToken;
    }
}
