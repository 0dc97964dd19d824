package app.utils.document;

/**
 * How flat names with numeric segments ("tags.0", "tags.2") are turned into arrays.
 */
public enum ArrayDetectionMode {

    /** Numeric names stay flat fields. */
    DO_NOT_DETECT,
    /** Elements keep their index; gaps are filled with null elements. */
    EXACT,
    /** Elements are kept in index order and gaps are closed. */
    SQUASH,
    /** Like SQUASH, and elements without content are dropped. */
    REMOVE_EMPTY
}
