/*
 * Links columns back to the DocsTableColumns that built them; DocsColumn.getTable goes through it.
 */
package t3.utils.docsview.tableview;

/**
 * The columns that one table shows.
 */
public class ColumnGroup {

    private final DocsTableColumns table;

    public ColumnGroup(DocsTableColumns table) {
        this.table = table;
    }

    public DocsTableColumns getTable() {
        return table;
    }
}
