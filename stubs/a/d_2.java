// Stand-in for the polygon of the polygon-contains-point library (not served), under the names
// the code uses: a.d_2 (polygon), a.d_2.b_2 (its builder), d_2.a(builder) (the builder to add to),
// b_2.a(point) (add a vertex), b_2.b() (build), d_2.b(point) (contains, by ray casting).
package a;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<a.b_2> vertices;

    private d_2(List<a.b_2> vertices) {
        this.vertices = vertices;
    }

    public static b_2 a(b_2 builder) {
        return builder;
    }

    /** True when the point lies inside the polygon (even-odd rule over its edges). */
    public boolean b(a.b_2 point) {
        boolean inside = false;
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            a.b_2 p = vertices.get(i);
            a.b_2 q = vertices.get(j);
            if ((p.y > point.y) != (q.y > point.y)
                    && point.x < (q.x - p.x) * (point.y - p.y) / (q.y - p.y) + p.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static class b_2 {
        private final List<a.b_2> vertices = new ArrayList<>();

        public b_2 a(a.b_2 point) {
            vertices.add(point);
            return this;
        }

        public d_2 b() {
            return new d_2(new ArrayList<>(vertices));
        }
    }
}
