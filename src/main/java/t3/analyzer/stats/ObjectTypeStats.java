/*
 * Object entry among a field's types, carrying the fields gathered from all its sub-documents,
 * each with presence measured against how many sub-documents there were.
 */
package t3.analyzer.stats;

import java.util.List;

import app.utils.document.FieldType;

/**
 * The sub-document type of a field, with the fields found in its sub-documents.
 */
public class ObjectTypeStats extends TypeStats {
    private final List<FieldStats> fields;

    ObjectTypeStats(long count, double frequency, List<FieldStats> fields) {
        super(FieldType.OBJECT, count, frequency);
        this.fields = fields;
    }

    public List<FieldStats> getFields() {
        return fields;
    }
}
