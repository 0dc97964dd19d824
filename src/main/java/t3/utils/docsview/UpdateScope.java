/*
 * Whole sets come in three forms: unfiltered, or narrowed by whether the edited field is present.
 */
package t3.utils.docsview;

/**
 * The documents an Edit Value update is applied to.
 */
public enum UpdateScope {
    CURRENT_DOCUMENT,
    /** The documents the current query matches. */
    RESULT_SET,
    RESULT_SET_WITH_FIELD_PRESENT,
    RESULT_SET_WITH_FIELD_NOT_PRESENT,
    ALL_DOCUMENTS,
    ALL_DOCUMENTS_WITH_FIELD_PRESENT,
    ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT
}
