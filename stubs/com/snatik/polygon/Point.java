// Stand-in for the point of the polygon-contains-point library (com.snatik.polygon, not served):
// a point of the plane, x and y as the caller gives them.
package com.snatik.polygon;

public class Point {
    final double x;
    final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
