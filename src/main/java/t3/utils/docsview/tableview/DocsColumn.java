/*
 * Base for a table column. The field path and a secondary path are fixed at construction, and
 * subclasses supply values, references, sorting and hiding. DocsTableColumns builds these columns
 * with the id path as the secondary.
 */
package t3.utils.docsview.tableview;

import java.util.Optional;

import t3.utils.docsview.FieldPath;

/**
 * A column of the documents table: the field it shows, and a second path that its cells may refer to.
 */
public abstract class DocsColumn {

    /**
     * Reached through getTable to find the DocsTableColumns the column belongs to.
     */
    private final ColumnGroup group;
    private final Field field;
    private final FieldPath secondary;

    protected DocsColumn(ColumnGroup group, FieldPath primary, FieldPath secondary) {
        this.group = group;
        // The primary path is wrapped once in a Field, and getField returns that same instance for
        // the column's whole life.
        this.field = new Field(primary);
        this.secondary = secondary;
    }

    public DocsTableColumns getTable() {
        return group.getTable();
    }

    public Field getField() {
        return field;
    }

    public FieldPath getSecondary() {
        return secondary;
    }

    /** Where the cell's value lives: the row's document id, when the field is there. */
    public abstract Optional getReference(DocsRow row);

    public abstract Optional getValue(DocsRow row);

    public abstract FieldPath getSortKey();

    public abstract SortColumn getSortColumn();

    public abstract boolean isHidden();

    /** The field a column shows. */
    public static final class Field {

        private final FieldPath path;

        Field(FieldPath path) {
            this.path = path;
        }

        public FieldPath getPath() {
            return path;
        }
    }
}
