/*
 * Stand-in for the Firebase Realtime Database client: a reference to one node of the JSON tree
 * that the stand-in serves from a local file.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {

    private static final String DEFAULT_FILE = "stubs/database.json";

    private final String[] mSegments;

    DatabaseReference(String path) {
        mSegments = path == null ? new String[0] : path.split("/");
    }

    /**
     * Reads the document fresh, walks to this node and answers once on the main looper, like the
     * real client: onDataChange with the node (a snapshot that does not exist when nothing is
     * there), or onCancelled when the file cannot be read or parsed.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonElement root;
                try {
                    root = readDocument();
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(DatabaseError.UNAVAILABLE,
                            "Cannot read the database: " + e));
                    return;
                }
                String key = null;
                JsonElement node = root;
                for (String segment : mSegments) {
                    if (segment.isEmpty()) {
                        continue;
                    }
                    key = segment;
                    node = DataSnapshot.child(node, segment);
                }
                listener.onDataChange(new DataSnapshot(key, node));
            }
        });
    }

    private static JsonElement readDocument() throws Exception {
        File file = new File(System.getProperty("radiolite.database", DEFAULT_FILE));
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }
}
