// Stand-in for the polygon of the polygon-contains-point library (com.snatik.polygon, not served):
// Polygon.Builder (addVertex, build) and contains(point), by ray casting.
package com.snatik.polygon;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    private final List<Point> vertices;

    private Polygon(List<Point> vertices) {
        this.vertices = vertices;
    }

    /** True when the point lies inside the polygon (even-odd rule over its edges). */
    public boolean contains(Point point) {
        boolean inside = false;
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            Point p = vertices.get(i);
            Point q = vertices.get(j);
            if ((p.y > point.y) != (q.y > point.y)
                    && point.x < (q.x - p.x) * (point.y - p.y) / (q.y - p.y) + p.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static class Builder {
        private final List<Point> vertices = new ArrayList<>();

        public Builder addVertex(Point point) {
            vertices.add(point);
            return this;
        }

        public Polygon build() {
            return new Polygon(new ArrayList<>(vertices));
        }
    }
}
