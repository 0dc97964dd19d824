/*
 * Keeps plain in-memory state keyed by field path strings, so a setting follows a column by its
 * path, not by its place. Each kind of setting has its own reset: restoreColumnSizes,
 * showAllColumns and resetColumnOrder each clear only their own map or set.
 */
package t3.utils.docsview;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import t3.utils.docsview.tableview.DocsColumn;
import t3.utils.docsview.tableview.DocsTableColumns;

/**
 * What the user changed in a documents table: hidden columns, column widths and column positions,
 * each kept by the column's field path.
 */
public class DocsTableViewState {

    private final Set<String> hidden = new HashSet<>();
    private final Map<String, Integer> widths = new HashMap<>();
    private final Map<String, Integer> columnOrder = new HashMap<>();

    public boolean isHidden(DocsColumn column) {
        return hidden.contains(column.getField().getPath().toString());
    }

    public boolean isColumnHidden(DocsTableColumns table, DocsColumn column) {
        return isHidden(column);
    }

    /** Hides a shown column, shows a hidden one. */
    public void toggleHidden(DocsColumn column) {
        String path = column.getField().getPath().toString();
        // remove returns false when the path was not hidden, so one call both shows a hidden
        // column and hides a shown one.
        if (!hidden.remove(path)) {
            hidden.add(path);
        }
    }

    /**
     * null for a path whose width was never set or has been cleared.
     */
    public Integer getWidth(String path) {
        return widths.get(path);
    }

    public void setWidth(String path, int width) {
        widths.put(path, width);
    }

    /** The positions the user moved columns to, by field path. */
    public Map<String, Integer> getColumnOrder() {
        // This is the live map, so changes a caller makes become the stored order.
        return columnOrder;
    }

    public void restoreColumnSizes() {
        widths.clear();
    }

    public void showAllColumns() {
        hidden.clear();
    }

    public void resetColumnOrder() {
        columnOrder.clear();
    }
}
