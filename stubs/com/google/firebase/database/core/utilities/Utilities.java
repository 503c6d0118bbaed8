// Stand-in for Firebase Realtime Database's Utilities as app/sync uses it: its hard assertions,
// which fail with an AssertionError.
package com.google.firebase.database.core.utilities;

public class Utilities {
    public static void hardAssert(boolean condition) {
        hardAssert(condition, "");
    }

    public static void hardAssert(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError("hardAssert failed: " + message);
        }
    }
}
