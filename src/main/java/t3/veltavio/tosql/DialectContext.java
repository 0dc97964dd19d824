/*
 * Holds the length that SqlType.toNativeSqlType writes into bounded types, such as VARCHAR(n) and
 * VARBINARY(n).
 */
package t3.veltavio.tosql;

/**
 * The parameters of a column's native type: the length of bounded text and binary types.
 */
public final class DialectContext {

    /** The length used when a column names none. */
    public static final DialectContext DEFAULT = new DialectContext(255);

    /**
     * Package-private, so SqlType reads the field directly.
     */
    final int length;

    public DialectContext(int length) {
        this.length = length;
    }
}
