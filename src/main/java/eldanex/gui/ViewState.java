/*
 * Holds the connection tree's sort mode alongside static rules for its comparator: a fixed
 * category number per folder class, and tests on whether elements are stats nodes that share a
 * parent.
 */
package eldanex.gui;

import java.util.Map;

import t3.utils.tree.IndexNode;
import t3.utils.tree.StatsNode;
import t3.utils.tree.folders.CollectionIndex;
import t3.utils.tree.folders.CollectionItem;
import t3.utils.tree.folders.CollectionRelated;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.GridFsItem;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.UsersFolder;

/**
 * Sorting state of the connection tree and the rules its comparator sorts by.
 */
public class ViewState {

    /**
     * Sort category of each folder kind, so a database's folders keep one order among their
     * siblings: collections, views, buckets, system collections, functions, users, roles; and a
     * collection's indexes folder.
     */
    public static final Map<Class<?>, Integer> CATEGORIES = Map.of(
            CollectionItem.class, 1,
            CollectionIndex.class, 2,
            GridFsItem.class, 3,
            CollectionRelated.class, 4,
            FunctionsFolder.class, 5,
            UsersFolder.class, 6,
            RolesFolder.class, 7,
            IndexNode.class, 8);

    /** The mode the tree's comparator sorts in; null sorts siblings by category, then label. */
    SortOrder sortMode;

    /**
     * True for every StatsNode, whatever its kind; false for null and any other object.
     */
    public static boolean isStatsNode(Object element) {
        return element instanceof StatsNode;
    }

    /**
     * @return Whether both elements are nodes with the same parent node.
     */
    public static boolean isSameGroup(Object e1, Object e2) {
        // Parents are compared by identity, so two nodes form one group only when they hang under
        // the same parent object; anything that is not a StatsNode gives false.
        return e1 instanceof StatsNode && e2 instanceof StatsNode
                && ((StatsNode) e1).getParentNode() == ((StatsNode) e2).getParentNode();
    }
}
