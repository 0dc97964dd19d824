/*
 * A plain two-value choice with no state; FIRST_ENTRIES is declared first.
 */
package t3.utils.options;

/**
 * Which end of a collection, in _id order, a scan reads from.
 */
public enum ReadSide {
    FIRST_ENTRIES,
    LAST_ENTRIES
}
