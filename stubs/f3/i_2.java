// Stand-in for Firebase Realtime Database's Path (f3.i_2) as app/sync uses it: a list of child
// keys; E() is the first, I() the rest, D() the empty path.
package f3;

import java.util.Arrays;
import java.util.List;

import m3.b_2;

public class i_2 {
    private final List<b_2> keys;

    public i_2(b_2... keys) {
        this.keys = Arrays.asList(keys);
    }

    public static i_2 D() {
        return new i_2();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public b_2 E() {
        return keys.isEmpty() ? null : keys.get(0);
    }

    public i_2 I() {
        return keys.isEmpty() ? this : new i_2(keys.subList(1, keys.size()).toArray(new b_2[0]));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof i_2 && ((i_2) o).keys.equals(keys);
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder path = new StringBuilder();
        for (b_2 key : keys) {
            path.append('/').append(key);
        }
        return keys.isEmpty() ? "/" : path.toString();
    }
}
