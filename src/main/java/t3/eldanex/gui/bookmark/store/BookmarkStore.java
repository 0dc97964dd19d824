/*
 * The single store of collection-tab query bookmarks. It reads each map with Query.fromMap from a
 * file resolved by AppDataPaths. Caching, sorting, id assignment and writing all come from the
 * base store.
 */
package t3.eldanex.gui.bookmark.store;

import java.nio.file.Path;

import t3.eldanex.gui.bookmarks.BookmarkLoadResult;
import t3.eldanex.gui.query.Query;
import t3.utils.AppDataPaths;

/**
 * The collection tabs' saved queries and their folders, in "query-bookmark.settings".
 */
public final class BookmarkStore extends t3.eldanex.gui.bookmarks.BookmarkStore {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final BookmarkStore INSTANCE = new BookmarkStore();

    private BookmarkStore() {
    }

    public static BookmarkStore getInstance() {
        return INSTANCE;
    }

    @Override
    protected BookmarkLoadResult loadEntries() {
        return loadEach(Query::fromMap);
    }

    @Override
    protected Path getSettingsPath() {
        return AppDataPaths.resolve("query-bookmark.settings");
    }
}
