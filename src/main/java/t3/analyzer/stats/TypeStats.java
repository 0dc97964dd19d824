/*
 * Immutable tally of one type for a field, and the base of the object, array and merged-number
 * entries; frequency is a share of the field's values, not of its containers, and the
 * package-private constructor keeps creation inside the analyzer package.
 */
package t3.analyzer.stats;

import app.utils.document.FieldType;

/**
 * One type a field's values had: how many had it, and their share of the field's values.
 */
public class TypeStats {
    private final FieldType fieldType;
    private final long count;
    private final double frequency;

    TypeStats(FieldType fieldType, long count, double frequency) {
        this.fieldType = fieldType;
        this.count = count;
        this.frequency = frequency;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public long getCount() {
        return count;
    }

    public double getFrequency() {
        return frequency;
    }
}
