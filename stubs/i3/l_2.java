// Stand-in for Firebase Realtime Database's Utilities (i3.l_2) as app/sync uses it: its hard
// assertions, which fail with an AssertionError.
package i3;

public class l_2 {
    public static void f(boolean condition) {
        g(condition, "");
    }

    public static void g(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError("hardAssert failed: " + message);
        }
    }
}
