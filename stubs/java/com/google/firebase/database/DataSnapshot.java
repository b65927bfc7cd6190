/*
 * Stand-in for the Firebase Realtime Database client: one node of the JSON tree served from a
 * local file. Arrays are read like Firebase lists, their children keyed "0", "1", ...
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    private final JsonElement mNode;

    DataSnapshot(String key, JsonElement node) {
        mKey = key;
        mNode = node;
    }

    /**
     * The last segment of the path, or the key of this child.
     */
    public String getKey() {
        return mKey;
    }

    /**
     * The children in document order; none for a value or a missing node.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mNode != null && mNode.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : mNode.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        } else if (mNode != null && mNode.isJsonArray()) {
            JsonArray array = mNode.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), array.get(i)));
            }
        }
        return children;
    }

    /**
     * The node converted through Gson, or null when nothing is there.
     */
    public <T> T getValue(Class<T> valueType) {
        if (mNode == null || mNode.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(mNode, valueType);
    }

    static JsonElement child(JsonElement node, String key) {
        if (node == null) {
            return null;
        }
        if (node.isJsonObject()) {
            return node.getAsJsonObject().get(key);
        }
        if (node.isJsonArray()) {
            JsonArray array = node.getAsJsonArray();
            try {
                int index = Integer.parseInt(key);
                return index >= 0 && index < array.size() ? array.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
