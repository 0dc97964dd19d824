/*
 * Lists the saved queries for the explorer by turning every BookmarkStore entry into a
 * QueryDefinition. The list can also be narrowed to the members of a shared folder.
 */
package t3.eldanex.gui.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import app.sharing.model.SharedFolder;
import t3.eldanex.gui.bookmark.store.BookmarkStore;

/**
 * The saved queries of the collection tabs as the explorer lists them: the local ones, and those
 * shared in a folder.
 */
public final class ConnectionRegistry {

    private ConnectionRegistry() {
    }

    public static List<QueryDefinition> getAll() {
        List<QueryDefinition> all = new ArrayList<>();
        for (Object entry : BookmarkStore.getInstance().getAll()) {
            // Every entry in the store must be an ItemType, or this cast throws
            // ClassCastException.
            all.add(((ItemType) entry).getItem());
        }
        return all;
    }

    public static List<QueryDefinition> getOwned() {
        // Returns the same list as getAll; no owner filter is applied.
        return getAll();
    }

    public static Stream<QueryDefinition> forSharing(SharedFolder folder) {
        // A query belongs to the folder when its id, as a string, is in the folder's member ids.
        return getAll().stream().filter(def -> folder.getMemberIds().contains(def.getId().toString()));
    }
}
