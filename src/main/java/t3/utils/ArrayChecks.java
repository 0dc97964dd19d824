/*
 * Tells whether an array is null or has length zero, treating both cases the same.
 */
package t3.utils;

/**
 * Checks on arrays.
 */
public final class ArrayChecks {

    private ArrayChecks() {
    }

    /** True if the array is null or has no elements. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
