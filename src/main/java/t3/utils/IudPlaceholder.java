/*
 * Marker object for values that are present but null; toString prints "null", so it reads like
 * null in text.
 */
package t3.utils;

/**
 * Stands in for a value that is there but null (see {@link CollationUtils#NULL_VALUE}); change
 * records write it back as null.
 */
public final class IudPlaceholder {
    @Override
    public String toString() {
        return "null";
    }
}
