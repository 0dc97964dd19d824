/*
 * Base of the nodes inside a database. It adds whether an item can be opened and whether it is
 * hidden, both derived from the node's exclusion and its connection.
 */
package t3.utils.tree;

/**
 * A node that lives in a database: a collection, view, GridFS bucket, user, role or stored
 * function.
 */
public abstract class NamespaceItem extends StatsNode {

    protected NamespaceItem(StatsNode parentNode, String name) {
        super(parentNode, name);
    }

    /**
     * @return Whether the item cannot be opened: it is excluded, or its connection is closed.
     */
    public boolean isDisabled() {
        return isExcluded() || !isConnected();
    }

    /**
     * @return Whether the item is left out of the selections other tools work on.
     */
    public boolean isHidden() {
        return isExcluded();
    }
}
