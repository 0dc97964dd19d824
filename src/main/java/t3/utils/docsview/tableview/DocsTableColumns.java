/*
 * Builds the column list for a page of rows from the field names found at the current root level.
 * ColumnComparators orders them using the view state's column order and the model's order policy.
 * Every column shares one ColumnGroup that points back here, and each uses "_id" as its secondary
 * path.
 */
package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import t3.utils.docsview.FieldPath;

/**
 * The columns of a documents table: one per field found at the table's level in its documents,
 * in the order the view model asks for.
 */
public class DocsTableColumns {

    private static final FieldPath ID = FieldPath.of("_id");

    private final DocsViewModel viewModel;
    private final ColumnGroup group = new ColumnGroup(this);
    /** The embedded document the table shows the fields of; null for the documents themselves. */
    private FieldPath root;

    public DocsTableColumns(DocsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public FieldPath getIdPath() {
        return ID;
    }

    public DocsViewModel getViewModel() {
        return viewModel;
    }

    public FieldPath getRoot() {
        return root;
    }

    public void setRoot(FieldPath root) {
        this.root = root;
    }

    /** The columns for these rows, hidden ones included. */
    @SuppressWarnings("unchecked")
    public List<DocsColumn> columnsFor(List<DocsRow> rows) {
        // Union of field names in first-seen order: rows with fields a, b and b, c give a, b, c. A
        // level that is missing or not a Map, such as an array or a scalar, adds nothing.
        Set<String> names = new LinkedHashSet<>();
        for (DocsRow row : rows) {
            Object level = root == null ? row.getDocument() : root.valueIn(row.getDocument()).orElse(null);
            if (level instanceof Map) {
                names.addAll(((Map<String, Object>) level).keySet());
            }
        }
        List<String> basicOrder = new ArrayList<>(names);
        List<String> ordered = new ArrayList<>(basicOrder);
        // The first-seen order is passed to the comparator alongside the remembered positions and
        // the policy.
        ordered.sort((Comparator<String>) ColumnComparators.forColumnOrder(
                viewModel.getState().getColumnOrder(), basicOrder, viewModel.getOrderPolicy()));
        List<DocsColumn> columns = new ArrayList<>();
        for (String name : ordered) {
            // Paths are full dotted paths from the document, so root "a" and field "b" give "a.b".
            // Only the top-level _id column gets true as the fifth argument.
            FieldPath path = root == null ? FieldPath.of(name) : FieldPath.of(root + "." + name);
            columns.add(new SortedDocsRow(this, group, path, ID, root == null && "_id".equals(name), false));
        }
        return columns;
    }

    /** The column of a field at any depth, as the tree view selects one. */
    DocsColumn columnOf(FieldPath path) {
        return new SortedDocsRow(this, group, path, ID, false, false);
    }

    /** The id of the row's document when the column's field is in it. */
    public static Optional referenceOf(DocsColumn column, DocsRow row) {
        // Present only when the field exists in the document, and then it holds the row's id
        // rather than the field's value.
        return column.getField().getPath().valueIn(row.getDocument()).map(value -> row.getId());
    }

    public static Optional valueOf(DocsColumn column, DocsRow row) {
        return column.getField().getPath().valueIn(row.getDocument());
    }
}
