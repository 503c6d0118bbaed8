// Stand-in for Firebase Realtime Database (a hosted service, not rebuilt): one in-memory tree per
// process. Called members only.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final DatabaseReference root = new DatabaseReference("");

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return root.child(path);
    }
}
