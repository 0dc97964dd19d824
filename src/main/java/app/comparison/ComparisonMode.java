/*
 * Selects which fields NodeComparator compares for each matched pair.
 */
package app.comparison;

/**
 * What of two matched documents is compared: everything, everything but the ignored fields, or
 * only the specific fields.
 */
public enum ComparisonMode {
    FULL_CONTENT,
    IGNORE_FIELDS,
    SPECIFIC_FIELDS
}
