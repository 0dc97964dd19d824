/*
 * Index node in a collection's Indexes folder: the collection name is found through the owner
 * folder, and a hidden flag set from within the package records whether the query planner sees it.
 */
package t3.utils.tree;

import t3.utils.gui.icons.ButtonKind;

/**
 * An index of a collection.
 */
public class Index extends StatsNode {

    private boolean hidden;

    public Index(IndexNode owner, String name) {
        super(owner, name);
    }

    /**
     * @return Whether the index is hidden from the query planner.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Package-private, so only tree code sets it.
     */
    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.Search;
    }

    /**
     * @return The Indexes folder the index is listed in.
     */
    public IndexNode getOwner() {
        return (IndexNode) getParentNode();
    }

    public String getIndexName() {
        return getName();
    }

    public String getCollectionName() {
        // Goes from the Indexes folder to the collection that owns it.
        return getOwner().getCollection().getName();
    }
}
