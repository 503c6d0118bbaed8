package app.picker;

/**
 * Shared view IDs for the picker options.
 */
public abstract class PickerMenuIds {
    /** ID for the photo/video picker option. */
    public static int mediaItemId = 2131297020;
    /** ID for the document picker option. */
    public static int documentItemId = 2131297019;
    /** ID for the camera capture option. */
    public static int photoItemId = 2131297021;
}
