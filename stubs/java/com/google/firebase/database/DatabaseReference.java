// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a
// location in the in-memory database; writes change the shared tree and raise the listeners.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null, -1);
    }

    /**
     * Unlike the real SDK, forbidden path characters are not rejected.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(MemoryTree.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(MemoryTree.pushId());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, MemoryTree.toTree(value)));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(MemoryTree.join(path, e.getKey()), MemoryTree.toTree(e.getValue()));
        }
        return write(writes);
    }

    public Task<Void> removeValue() {
        return write(Collections.singletonMap(path, null));
    }

    /**
     * The task is complete on return; the real one completes when the server confirms.
     */
    private Task<Void> write(Map<String, Object> writes) {
        MemoryTree.get().write(writes);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
