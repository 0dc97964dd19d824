/*
 * Wraps the queries held by QueryHistoryStore as HistoryEntry objects for a HistoryTab. When this
 * view is the tab's current sub-tab and a history entry is selected, it opens that entry's saved
 * query through HistoryTab.openQuery with false.
 */
package t3.utils.query2;

import java.util.List;

import t3.eldanex.gui.query.Query;
import t3.utils.history.HistoryEntry;
import t3.utils.history.QueryHistoryStore;

/**
 * The Query Manager's history: the collection tabs' queries run earlier, newest first.
 */
class QueryHistoryView {

    final HistoryTab tab;

    QueryHistoryView(HistoryTab tab) {
        this.tab = tab;
    }

    @SuppressWarnings("unchecked")
    List<HistoryEntry> entries() {
        // Each call reads the store again and builds new wrappers, so the list is a fresh,
        // unmodifiable snapshot.
        List<Query> all = QueryHistoryStore.getInstance().getAll();
        return all.stream().map(HistoryEntry::new).toList();
    }

    /** Opens the query selected in a collection tab, while the history is shown. */
    void activate() {
        if (tab.subTab == this && tab.getSelected() instanceof HistoryEntry entry) {
            HistoryTab.openQuery(entry.getSavedQuery(), false);
        }
    }
}
