// Stand-in for Firebase Realtime Database's ChildKey as app/sync uses it: a child's name.
package com.google.firebase.database.snapshot;

public class ChildKey {
    private final String key;

    public ChildKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChildKey && ((ChildKey) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
