package t3.eldanex.gui.query;

import java.util.UUID;

import t3.eldanex.gui.bookmark.store.BookmarkStore;

/**
 * Where the Query Manager keeps saved queries and folders: the local ones under the local root.
 */
public final class QueryStore {

    /** The id the local root's queries and folders have as their parent. */
    private static final UUID LOCAL_ROOT = UUID.fromString("00000000-0000-4000-8000-000000000000");

    /** The local saved queries. */
    public static final BookmarkStore queries = BookmarkStore.getInstance();

    private QueryStore() {
    }

    public static UUID localRootId() {
        return LOCAL_ROOT;
    }

    /** Saves the query or folder; when silent, the views are not told. Whether it was written. */
    public static boolean save(Query query, boolean silent) {
        return queries.save(query, silent);
    }
}
