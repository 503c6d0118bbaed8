// Stand-in for Firebase Realtime Database's Path as app/sync uses it: a list of child keys;
// getFront() is the first, popFront() the rest, getEmptyPath() the empty path.
package com.google.firebase.database.core;

import com.google.firebase.database.snapshot.ChildKey;

import java.util.Arrays;
import java.util.List;

public class Path {
    private final List<ChildKey> keys;

    public Path(ChildKey... keys) {
        this.keys = Arrays.asList(keys);
    }

    public static Path getEmptyPath() {
        return new Path();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public ChildKey getFront() {
        return keys.isEmpty() ? null : keys.get(0);
    }

    public Path popFront() {
        return keys.isEmpty() ? this : new Path(keys.subList(1, keys.size()).toArray(new ChildKey[0]));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && ((Path) o).keys.equals(keys);
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder path = new StringBuilder();
        for (ChildKey key : keys) {
            path.append('/').append(key);
        }
        return keys.isEmpty() ? "/" : path.toString();
    }
}
