package app.picker;

/**
 * Shared layout resource IDs.
 */
public abstract class DialogLayoutIds {
    /** Layout resource ID for the picker dialog content view. */
    public static int dialogLayoutId = 2131493204;
}
