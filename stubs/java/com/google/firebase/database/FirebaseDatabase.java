/*
 * Stand-in for the Firebase Realtime Database client: serves the JSON tree of a local file (the
 * file named by the System property "radiolite.database", else stubs/database.json relative to
 * the working directory) instead of the remote database.
 */
package com.google.firebase.database;

/**
 * Entry point of the database stand-in.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    private FirebaseDatabase() {}

    /**
     * A reference to the node at the "/"-separated path; empty segments are ignored.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
