package app.picker;

/**
 * Callback for the user's choice of document source.
 */
public interface SourceSelectionListener {
    /** Called when the user chooses to pick a photo or video from the media library. */
    void onSelectMediaClicked();
    /** Called when the user chooses to take a new photo with the camera. */
    void onTakePhotoClicked();
    /** Called when the user chooses to browse for a document file. */
    void onSelectDocumentClicked();
}
