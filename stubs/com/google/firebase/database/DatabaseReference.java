// Stand-in for a Firebase Realtime Database reference: a path into the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {
    public static final Map<String, Object> VALUES = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger PUSHED = new java.util.concurrent.atomic.AtomicInteger();
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** A child under a new unique key, later keys sorting after earlier ones. */
    public DatabaseReference push() {
        return child(String.format("%013d-%06d", System.currentTimeMillis(), PUSHED.incrementAndGet()));
    }

    public Task<Void> setValue(Object value) {
        VALUES.put(path, value);
        return Tasks.forResult(null);
    }
}
