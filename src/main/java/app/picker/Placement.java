package app.picker;

/** Placement options. */
public enum Placement {
    /**
     * Declaration order sets the ordinals: TOP 0, BOTTOM 1, HORIZONTAL 2.
     */
    TOP,
    BOTTOM,
    HORIZONTAL
}
