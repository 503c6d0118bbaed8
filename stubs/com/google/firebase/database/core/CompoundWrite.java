// Stand-in for Firebase Realtime Database's CompoundWrite as app/sync uses it: a write of a whole
// node at this level (rootWrite()) or writes under named children; childCompoundWrite(path) is the
// part of the writes under path.
package com.google.firebase.database.core;

import com.google.firebase.database.snapshot.ChildKey;
import com.google.firebase.database.snapshot.Node;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundWrite {
    private final Node root;
    private final Map<ChildKey, CompoundWrite> children = new LinkedHashMap<>();

    public CompoundWrite(Node root) {
        this.root = root;
    }

    /** Adds the writes under a child and returns this write. */
    public CompoundWrite put(ChildKey key, CompoundWrite child) {
        children.put(key, child);
        return this;
    }

    public CompoundWrite childCompoundWrite(Path path) {
        if (path.isEmpty()) {
            return this;
        }
        if (root != null) {
            return new CompoundWrite(root.getImmediateChild(path.getFront())).childCompoundWrite(path.popFront());
        }
        CompoundWrite child = children.get(path.getFront());
        return child == null ? new CompoundWrite(null) : child.childCompoundWrite(path.popFront());
    }

    public boolean isEmpty() {
        return root == null && children.isEmpty();
    }

    public Node rootWrite() {
        return root;
    }

    @Override
    public String toString() {
        return root != null ? String.valueOf(root) : children.toString();
    }
}
