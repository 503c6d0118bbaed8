// Stand-in for Firebase Realtime Database's QueryParams (k3.b_2), which app/sync only stores and
// prints: the query's description.
package k3;

public class b_2 {
    private final String description;

    public b_2(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
