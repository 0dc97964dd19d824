/*
 * Names the kind of a connection-tree collection node with one of three fixed strings, for display
 * in a target's details.
 */
package eldanex.gui;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.SystemCollection;

/**
 * The kind of a collection of the connection tree, as a target's details give it.
 */
public final class CollectionTypes {

    private CollectionTypes() {
    }

    /**
     * @return "system" for a system collection, "gridfs" for the files or chunks collection of a
     * GridFS bucket, else "collection".
     */
    public static String of(CollectionNode collection) {
        if (collection instanceof SystemCollection) {
            return "system";
        }
        // The system check runs first, so a system collection is reported as "system" even when it
        // also has an alternate view.
        return collection.hasAlternateView() ? "gridfs" : "collection";
    }
}
