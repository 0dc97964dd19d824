/*
 * Array entry among a field's types, with the elements of all its arrays pooled into one
 * FieldStats named "[]" and the mean length over those arrays.
 */
package t3.analyzer.stats;

import app.utils.document.FieldType;

/**
 * The array type of a field: its elements, taken as one field, and the arrays' average length.
 */
public class ArrayTypeStats extends TypeStats {
    private final FieldStats element;
    private final double averageLength;

    ArrayTypeStats(long count, double frequency, FieldStats element, double averageLength) {
        super(FieldType.ARRAY, count, frequency);
        this.element = element;
        // Example: the arrays [1,2] and [] give an averageLength of (2+0)/2 = 1.0.
        this.averageLength = averageLength;
    }

    /** The elements of all the arrays as one field, or null when every array was empty. */
    public FieldStats getElement() {
        return element;
    }

    public double getAverageLength() {
        return averageLength;
    }
}
