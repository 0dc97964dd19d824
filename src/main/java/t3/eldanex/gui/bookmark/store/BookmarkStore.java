package t3.eldanex.gui.bookmark.store;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.bookmarks.BookmarkLoadResult;
import t3.eldanex.gui.bookmarks.EntryKind;
import t3.eldanex.gui.query.Query;
import t3.utils.AppDataPaths;

/**
 * The collection tabs' saved queries and their folders, in "query-bookmark.settings".
 */
public final class BookmarkStore extends t3.eldanex.gui.bookmarks.BookmarkStore {

    private static final BookmarkStore INSTANCE = new BookmarkStore();

    private BookmarkStore() {
    }

    public static BookmarkStore getInstance() {
        return INSTANCE;
    }

    /** The entries of the file; one without a shared id gets one, and is written back. */
    @Override
    protected BookmarkLoadResult loadEntries() {
        List raw = readRaw();
        List<Query> entries = new ArrayList<>();
        boolean persist = false;
        for (Object item : raw == null ? List.of() : raw) {
            Query query = Query.fromMap((Map<?, ?>) item);
            if (query.getSharedId() == null) {
                query.setSharedId(EntryKind.newId());
                persist = true;
            }
            entries.add(query);
        }
        return new BookmarkLoadResult(prepareEntries(entries), persist);
    }

    @Override
    protected Path getSettingsPath() {
        return AppDataPaths.resolve("query-bookmark.settings");
    }
}
