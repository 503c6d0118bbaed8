/*
 * Keeps the given Context and a new AppHelper per instance; exposes neither.
 */
package app.model;

import android.content.Context;

public class StorageHolder {
    private AppHelper db = new AppHelper();
    private Context context;

    public StorageHolder(Context context) {
        this.context = context;
    }
}
