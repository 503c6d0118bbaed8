// Stand-in for Firebase Realtime Database's ImmutableTree (i3.d_2) as app/sync uses it: a value
// with named subtrees; x() the children, G(path) the subtree at path (empty when absent).
package i3;

import java.util.LinkedHashMap;
import java.util.Map;

import f3.i_2;
import m3.b_2;

public class d_2<T> {
    private final T value;
    private final Map<b_2, d_2<T>> children = new LinkedHashMap<>();

    public d_2(T value) {
        this.value = value;
    }

    /** Adds a subtree and returns this tree. */
    public d_2<T> put(b_2 key, d_2<T> child) {
        children.put(key, child);
        return this;
    }

    public T getValue() {
        return value;
    }

    public Map<b_2, d_2<T>> x() {
        return children;
    }

    public d_2<T> G(i_2 path) {
        if (path.isEmpty()) {
            return this;
        }
        d_2<T> child = children.get(path.E());
        return child == null ? new d_2<>(null) : child.G(path.I());
    }

    @Override
    public String toString() {
        return "{value=" + value + ", children=" + children + "}";
    }
}
