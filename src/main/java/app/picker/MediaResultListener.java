package app.picker;

import android.net.Uri;

import java.util.List;

/**
 * Callback interface for receiving media selection or capture results.
 */
public interface MediaResultListener {
    /**
     * Called when the user has selected one or more media items from the picker.
     *
     * @param uris List of selected media URIs
     */
    void onMediaSelected(List<Uri> uris);

    /**
     * Called when the user has captured a new photo via the camera.
     *
     * @param uri URI of the captured photo
     */
    void onPhotoTaken(Uri uri);
}
