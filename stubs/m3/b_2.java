// Stand-in for Firebase Realtime Database's ChildKey (m3.b_2) as app/sync uses it: a child's name.
package m3;

public class b_2 {
    private final String key;

    public b_2(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && ((b_2) o).key.equals(key);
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
