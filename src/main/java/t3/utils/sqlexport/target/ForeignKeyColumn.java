/*
 * A column that points at another table's column; it takes that column's SQL type and is always
 * required.
 */
package t3.utils.sqlexport.target;

/**
 * A child table's column that holds the key of its parent row.
 */
public class ForeignKeyColumn extends TargetColumn {

    private final TargetColumn referencedColumn;

    public ForeignKeyColumn(SymbolDisplayPart table, String name, TargetColumn referencedColumn) {
        // Copying the referenced type keeps both ends alike, e.g. a child's _parent is VARCHAR
        // when the key it points to is VARCHAR.
        super(table, name, referencedColumn.getColumnType(), true);
        this.referencedColumn = referencedColumn;
    }

    @Override
    public boolean isForeignKey() {
        return true;
    }

    public TargetColumn getReferencedColumn() {
        return referencedColumn;
    }

    public SymbolDisplayPart getReferencedTable() {
        return referencedColumn.getTable();
    }
}
