/*
 * Merged number entry built by FieldStats when several numeric types occur, reported as NUMBER
 * with the combined count and share, and keeping each numeric type's own entry.
 */
package t3.analyzer.stats;

import java.util.List;

import app.utils.document.FieldType;

/**
 * The numbers of a field whose values had more than one numeric type, with each of those types.
 */
public class NumericTypeStats extends TypeStats {
    private final List<TypeStats> numericTypes;

    NumericTypeStats(long count, double frequency, List<TypeStats> numericTypes) {
        super(FieldType.NUMBER, count, frequency);
        this.numericTypes = numericTypes;
    }

    public List<TypeStats> getNumericTypes() {
        return numericTypes;
    }
}
