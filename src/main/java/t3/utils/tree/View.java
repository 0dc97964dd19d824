package t3.utils.tree;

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
     * @return The key of the view's tab: its namespace, "database.view".
     */
    public String getTabKey() {
        return getDatabaseName() + "." + getName();
    }
}
