/*
 * Represents a database view in the tree, with its icon, a definition looked up through the
 * connection, and the key its tab is opened under.
 */
package t3.utils.tree;

import t3.utils.connman.ViewDefinition;
import t3.utils.gui.icons.ButtonKind;

/**
 * A view of a database.
 */
public class View extends NamespaceItem {

    public View(StatsNode parentNode, String name) {
        super(parentNode, name);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.Aggregation;
    }

    /**
     * @return The view's definition as the server holds it, or null when it is gone.
     */
    public ViewDefinition getDefinition() {
        return getConnection().findIndex(getDatabaseName(), getName());
    }

    /**
     * @return The key of the view's tab: its namespace, "database.view".
     */
    public String getTabKey() {
        // For view "daily" in database "sales", the key is "sales.daily".
        return getDatabaseName() + "." + getName();
    }
}
