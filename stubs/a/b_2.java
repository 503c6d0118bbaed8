// Stand-in for the point of the polygon-contains-point library (not served), under the name the
// code uses (a.b_2): a point of the plane, x and y as the caller gives them.
package a;

public class b_2 {
    final double x;
    final double y;

    public b_2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
