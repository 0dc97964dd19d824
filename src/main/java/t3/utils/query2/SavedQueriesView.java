/*
 * Lists the folders and queries kept in QueryStore for a HistoryTab. When this view is the tab's
 * current sub-tab, it opens the selected query; a folder is never opened.
 */
package t3.utils.query2;

import java.util.List;

import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.eldanex.gui.query.Query;
import t3.eldanex.gui.query.QueryStore;

/**
 * The Query Manager's saved queries, in their folders under the local root.
 */
class SavedQueriesView {

    final HistoryTab tab;

    SavedQueriesView(HistoryTab tab) {
        this.tab = tab;
    }

    /** The folders and queries in the folder, or at the top for null. */
    List<BookmarkEntry> children(Query folder) {
        // A null folder is looked up by the local root's id, and any other folder by its shared
        // id.
        return QueryStore.queries.listFor(folder == null ? QueryStore.localRootId() : folder.getSharedId());
    }

    /** Opens the query selected in a collection tab, while the saved queries are shown. */
    void activate() {
        if (tab.subTab == this && tab.getSelected() instanceof Query query && !query.isFolder()) {
            // Passes true to openQuery, where the history view passes false.
            HistoryTab.openQuery(query, true);
        }
    }
}
