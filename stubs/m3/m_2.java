// Stand-in for Firebase Realtime Database's snapshot Node (m3.m_2) as app/sync uses it: a value
// with named children; z(key) is the child under key (an empty node when there is none).
package m3;

import java.util.LinkedHashMap;
import java.util.Map;

public class m_2 {
    private final Object value;
    private final Map<b_2, m_2> children = new LinkedHashMap<>();

    public m_2(Object value) {
        this.value = value;
    }

    /** Adds a child and returns this node. */
    public m_2 put(b_2 key, m_2 child) {
        children.put(key, child);
        return this;
    }

    public m_2 z(b_2 key) {
        m_2 child = children.get(key);
        return child == null ? new m_2(null) : child;
    }

    @Override
    public String toString() {
        return children.isEmpty() ? String.valueOf(value) : children.toString();
    }
}
