/*
 * Tells where saved queries live. The local ones go to the shared BookmarkStore under a fixed
 * local root id, and a shared folder's queries have the folder's id as their root. Saving always
 * writes to the local store, whatever instance the caller holds.
 */
package t3.eldanex.gui.query;

import java.util.UUID;

import app.sharing.model.SharedFolder;
import t3.eldanex.gui.bookmark.store.BookmarkStore;

/**
 * Where the Query Manager keeps saved queries and folders: the local ones under the local root.
 */
public final class QueryStore {

    /** The id the local root's queries and folders have as their parent. */
    private static final UUID LOCAL_ROOT = UUID.fromString("00000000-0000-4000-8000-000000000000");

    /** The local saved queries. */
    public static final BookmarkStore queries = BookmarkStore.getInstance();

    /**
     * The parent id of these queries' top entries.
     */
    private final UUID rootId;

    /**
     * Instances come only from forSharing; the local root is given by localRootId instead.
     */
    private QueryStore(UUID rootId) {
        this.rootId = rootId;
    }

    public static UUID localRootId() {
        return LOCAL_ROOT;
    }

    /** The queries of the shared folder: their root is the folder. */
    public static QueryStore forSharing(SharedFolder folder) {
        return new QueryStore(folder.getId());
    }

    /** The id the top entries of these queries have as their parent. */
    public UUID getRootId() {
        return rootId;
    }

    /** Saves the query or folder; when silent, the views are not told. Whether it was written. */
    public static boolean save(Query query, boolean silent) {
        // This is static and always saves through the local BookmarkStore. The return value says
        // whether the entry was written.
        return queries.save(query, silent);
    }
}
