/*
 * Stand-in for the Firebase Realtime Database client: the error of a read that could not be
 * served (the local JSON file is missing or broken).
 */
package com.google.firebase.database;

public class DatabaseError {

    public static final int UNAVAILABLE = -10;

    private final int mCode;
    private final String mMessage;

    DatabaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
