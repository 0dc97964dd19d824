package t3.utils.export.strategy;

/**
 * What a SQL NULL read from a row becomes.
 */
public enum NullSqlFieldStrategy {
    /** The field is written with a null value. */
    NULL
}
