package t3.utils.export.strategy;

/**
 * What a value read from SQL that cannot be converted becomes.
 */
public enum BadFieldStrategy {
    /** The field is written with a null value. */
    NULL
}
