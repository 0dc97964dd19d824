/*
 * Chooses whether a filter name must equal a node's whole path or only match its name.
 */
package app.comparison;

/**
 * How a field filter's name is matched: the whole path, or the name wherever it occurs.
 */
public enum FieldOccurrence {
    ABSOLUTE_PATH,
    ANY_OCCURRENCE
}
