/*
 * Maps a dialog button number to APPLIED (0) or CANCELLED (1).
 */
package t3.utils.usage.events.queries;

/**
 * How the dialog of a saved query was left, by the number of the button pressed.
 */
public enum QueryOutcome {
    APPLIED, CANCELLED;

    /** The outcome of a button number; a number past the last (a closed dialog) is CANCELLED. */
    public static QueryOutcome fromOrdinal(int ordinal) {
        // Negative numbers, such as -1, also fall back to CANCELLED.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : CANCELLED;
    }
}
