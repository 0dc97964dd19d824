package t3.utils.al.exec;

/**
 * What a plan's node gives for one row: a value, a sub-document or an array.
 */
interface CheckResult {

    /** The document value of the result. */
    Object toValue();
}
