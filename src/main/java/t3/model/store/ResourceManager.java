/*
 * Finds a saved entry by id, searching the query, SQL and script stores afresh on each call.
 */
package t3.model.store;

import java.util.ArrayList;
import java.util.List;

import app.sharing.model.Ownership;
import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.eldanex.gui.intellishell.ScriptStore;
import t3.eldanex.gui.query.QueryStore;
import t3.eldanex.gui.sqltab.SqlBookmarkStore;

/**
 * Finds a saved query (of a collection tab or the SQL tab) or a saved IntelliShell script by its id, as its stores hold it now.
 */
public final class ResourceManager {

    public static final ResourceManager INSTANCE = new ResourceManager();

    private ResourceManager() {
    }

    /** The saved query's resource, or null when no store holds one of that id. */
    @SuppressWarnings("unchecked")
    public Ownership getResource(String id) {
        // A new list, so adding the other stores never changes the query store's own list.
        List<BookmarkEntry> all = new ArrayList<>(QueryStore.queries.getAll());
        all.addAll(SqlBookmarkStore.getInstance().getAll());
        all.addAll(ScriptStore.getInstance().getAll());
        // Ids are compared as strings; the first match wins in the order queries, SQL entries,
        // scripts. A null id throws NullPointerException.
        return all.stream().map(BookmarkEntry::getOwnership).filter(o -> id.equals(String.valueOf(o.getId())))
                .findFirst().orElse(null);
    }
}
