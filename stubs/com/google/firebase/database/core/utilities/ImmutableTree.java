// Stand-in for Firebase Realtime Database's ImmutableTree as app/sync uses it: a value with named
// subtrees; getChildren() the children, subtree(path) the subtree at path (empty when absent).
package com.google.firebase.database.core.utilities;

import com.google.firebase.database.core.Path;
import com.google.firebase.database.snapshot.ChildKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImmutableTree<T> {
    private final T value;
    private final Map<ChildKey, ImmutableTree<T>> children = new LinkedHashMap<>();

    public ImmutableTree(T value) {
        this.value = value;
    }

    /** Adds a subtree and returns this tree. */
    public ImmutableTree<T> put(ChildKey key, ImmutableTree<T> child) {
        children.put(key, child);
        return this;
    }

    public T getValue() {
        return value;
    }

    public Map<ChildKey, ImmutableTree<T>> getChildren() {
        return children;
    }

    public ImmutableTree<T> subtree(Path path) {
        if (path.isEmpty()) {
            return this;
        }
        ImmutableTree<T> child = children.get(path.getFront());
        return child == null ? new ImmutableTree<>(null) : child.subtree(path.popFront());
    }

    @Override
    public String toString() {
        return "{value=" + value + ", children=" + children + "}";
    }
}
