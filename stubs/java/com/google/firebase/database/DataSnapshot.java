// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): an
// unchanging copy of one location's data as a listener saw it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DataSnapshot {

    private final String key;
    private final Object value;   // String, Long, Double, Boolean, ordered Map, or null

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        String p = MemoryTree.join("", path);
        return new DataSnapshot(p.substring(p.lastIndexOf('/') + 1), MemoryTree.at(value, p));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /**
     * Objects always come back as maps here; the real SDK returns a List for data whose keys look
     * like array indices.
     */
    public Object getValue() {
        return MemoryTree.fromTree(value, Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) MemoryTree.fromTree(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
