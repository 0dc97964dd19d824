/*
 * Three sort keys a column can use; no behaviour is attached to them.
 */
package t3.utils.docsview.tableview;

/**
 * What a column sorts its rows by: its data, the document's id, or an array's value.
 */
public enum SortColumn {
    Data,
    DocumentId,
    ArrayValue
}
