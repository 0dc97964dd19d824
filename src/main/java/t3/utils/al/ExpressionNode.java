/*
 * Maps one output field to a dataset column, naming the column by dataset and column name, with a
 * target type for conversion.
 */
package t3.utils.al;

import app.utils.document.FieldType;

/**
 * A field's value taken from a column of a dataset, converted to the type chosen for the field
 * (UNKNOWN or UNDEFINED keep the value read).
 */
public record ExpressionNode(String columnLabel, SourceColumn sourceColumn, FieldType type) implements Node2 {

    public ExpressionNode(String columnLabel, SourceColumn sourceColumn) {
        // Callers that give no type get UNKNOWN.
        this(columnLabel, sourceColumn, FieldType.UNKNOWN);
    }

    public SourceColumn getSourceColumn() {
        return sourceColumn;
    }

    /** The name of the field the column fills. */
    public String getColumnLabel() {
        return columnLabel;
    }

    /**
     * A column of a dataset, by the dataset's name.
     */
    public record SourceColumn(String sourceName, String columnName) {

        public String getSourceName() {
            return sourceName;
        }

        public String getColumnName() {
            return columnName;
        }
    }
}
