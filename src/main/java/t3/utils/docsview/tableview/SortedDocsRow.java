/*
 * A table column that takes its values and references from the static helpers in DocsTableColumns.
 * Two flags decide what it sorts by: the document id path when sortByDocumentId is set, otherwise
 * its field path. Its hidden flag is looked up in the view state rather than stored on the column.
 */
package t3.utils.docsview.tableview;

import java.util.Optional;

import t3.utils.docsview.FieldPath;

class SortedDocsRow extends DocsColumn {

    final DocsTableColumns state;
    final boolean sortByDocumentId;
    final boolean sortByArrayValue;

    SortedDocsRow(
            DocsTableColumns state, ColumnGroup group,
            FieldPath primaryData, FieldPath secondaryData,
            boolean sortByDocumentId, boolean sortByArrayValue ) {

        super( group, primaryData, secondaryData );
        this.state = state;
        this.sortByDocumentId = sortByDocumentId;
        this.sortByArrayValue = sortByArrayValue;
    }

    @Override
    public Optional getReference( DocsRow reference) {
        return DocsTableColumns.referenceOf(this, reference);
    }

    @Override
    public Optional getValue( DocsRow row) {
        return DocsTableColumns.valueOf(this, row);
    }

    @Override
    public FieldPath getSortKey() {
        // Sorting by document id uses the table's id path instead of this column's field path.
        if ( sortByDocumentId)
            return getTable().getIdPath();
        else
            return getField().getPath();
    }

    @Override
    public SortColumn getSortColumn() {
        // sortByDocumentId takes precedence, so when both flags are set the result is DocumentId.
        if ( sortByDocumentId)
            return SortColumn.DocumentId;
        else if ( sortByArrayValue)
            return SortColumn.ArrayValue;
        else
            return SortColumn.Data;
    }

    @Override
    public boolean isHidden() {
        // Read on every call from the view model's current state, so hiding or showing a column
        // takes effect without changing this object.
        return getTable().getViewModel().getState().isColumnHidden( getTable(), this);
    }

}
