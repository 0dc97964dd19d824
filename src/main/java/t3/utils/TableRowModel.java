/*
 * Base for table rows: subclasses derive the label and description text from the icon, value and
 * parent given at construction, which never change afterwards.
 */
package t3.utils;

/**
 * A row of a table of people or items: its label and a description under it.
 */
public abstract class TableRowModel {

    /** The row's icon, its value and the row it stands under; any of them may be null. */
    protected final Object icon;
    protected final Object value;
    protected final Object parent;

    protected TableRowModel(Object icon, Object value, Object parent) {
        this.icon = icon;
        this.value = value;
        this.parent = parent;
    }

    public abstract String getLabel();

    public abstract String getDescription();
}
