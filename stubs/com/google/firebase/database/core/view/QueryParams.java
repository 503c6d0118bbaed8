// Stand-in for Firebase Realtime Database's QueryParams, which app/sync only stores and prints:
// the query's description.
package com.google.firebase.database.core.view;

public class QueryParams {
    private final String description;

    public QueryParams(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
