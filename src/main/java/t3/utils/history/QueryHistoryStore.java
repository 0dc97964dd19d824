/*
 * Keeps the query history through HistoryStore in a settings file of its own, reading each saved
 * entry back as a Query. The one instance is reached through getInstance.
 */
package t3.utils.history;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.bookmarks.HistoryStore;
import t3.eldanex.gui.query.Query;

/**
 * The collection tabs' queries run earlier, in their own settings file.
 */
public final class QueryHistoryStore extends HistoryStore {

    private static final QueryHistoryStore INSTANCE = new QueryHistoryStore();

    private QueryHistoryStore() {
    }

    public static QueryHistoryStore getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getStoreName() {
        return "queries";
    }

    @Override
    protected String getSettingsFileName() {
        return "query-history.settings";
    }

    @Override
    protected List loadEntries() {
        List raw = readHistory();
        // A missing history passes on as null rather than as an empty list.
        if (raw == null) {
            return null;
        }
        List<Query> entries = new ArrayList<>();
        for (Object item : raw) {
            // Each saved item must be a map; an item of any other type fails the cast and stops
            // the load.
            entries.add(Query.fromMap((Map<?, ?>) item));
        }
        return prepareEntries(entries);
    }
}
