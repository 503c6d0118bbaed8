// Stand-in for Firebase Realtime Database's snapshot Node as app/sync uses it: a value with named
// children; getImmediateChild(key) is the child under key (an empty node when there is none).
package com.google.firebase.database.snapshot;

import java.util.LinkedHashMap;
import java.util.Map;

public class Node {
    private final Object value;
    private final Map<ChildKey, Node> children = new LinkedHashMap<>();

    public Node(Object value) {
        this.value = value;
    }

    /** Adds a child and returns this node. */
    public Node put(ChildKey key, Node child) {
        children.put(key, child);
        return this;
    }

    public Node getImmediateChild(ChildKey key) {
        Node child = children.get(key);
        return child == null ? new Node(null) : child;
    }

    @Override
    public String toString() {
        return children.isEmpty() ? String.valueOf(value) : children.toString();
    }
}
