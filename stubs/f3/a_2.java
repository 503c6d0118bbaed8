// Stand-in for Firebase Realtime Database's CompoundWrite (f3.a_2) as app/sync uses it: a write
// of a whole node at this level (B()) or writes under named children; o(path) is the part of the
// writes under path.
package f3;

import java.util.LinkedHashMap;
import java.util.Map;

import m3.b_2;
import m3.m_2;

public class a_2 {
    private final m_2 root;
    private final Map<b_2, a_2> children = new LinkedHashMap<>();

    public a_2(m_2 root) {
        this.root = root;
    }

    /** Adds the writes under a child and returns this write. */
    public a_2 put(b_2 key, a_2 child) {
        children.put(key, child);
        return this;
    }

    public a_2 o(i_2 path) {
        if (path.isEmpty()) {
            return this;
        }
        if (root != null) {
            return new a_2(root.z(path.E())).o(path.I());
        }
        a_2 child = children.get(path.E());
        return child == null ? new a_2(null) : child.o(path.I());
    }

    public boolean isEmpty() {
        return root == null && children.isEmpty();
    }

    public m_2 B() {
        return root;
    }

    @Override
    public String toString() {
        return root != null ? String.valueOf(root) : children.toString();
    }
}
