package t3.utils.al;

/**
 * A field's value taken from a column of a dataset.
 */
public record ExpressionNode(String columnLabel, SourceColumn sourceColumn) implements Node2 {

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
