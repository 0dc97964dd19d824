/*
 * Pairs the index and the value of the array element an update touches.
 */
package t3.mongo.context;

/**
 * The array element an array update ($pop, or $set of one element) changes: its index and the
 * value it held.
 */
public class ArrayUpdateParams {
    /**
     * Boxed, so it can be null.
     */
    private final Integer index;
    private final Object value;

    public ArrayUpdateParams(Integer index, Object value) {
        this.index = index;
        this.value = value;
    }

    public Integer getIndex() {
        return index;
    }

    public Object getValue() {
        return value;
    }
}
