/*
 * Wraps a Query that was run as a history node. The QueryNode getters pass through to the query,
 * and getLabel and toString turn it into a line for the history list.
 */
package t3.utils.history;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import t3.eldanex.gui.query.Query;
import t3.utils.tree.QueryNode;

/**
 * A collection tab's query as it was run, in the Query Manager's history.
 */
public class HistoryEntry implements QueryNode {

    /**
     * The zone lets the pattern format values that carry none, printing them in the machine's
     * local time.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private final Query query;

    public HistoryEntry(Query query) {
        this.query = query;
    }

    /** The query run, with its collection, filter, projection and sort. */
    public Query getSavedQuery() {
        return query;
    }

    /** When it ran, on which collection, and its filter. */
    public String getLabel() {
        // An entry without an update time shows only the shell code; otherwise the time and two
        // spaces come first.
        return (query.getUpdated() == null ? "" : TIME.format(query.getUpdated()) + "  ") + toString();
    }

    @Override
    public String getQuery() {
        return query.getQuery();
    }

    @Override
    public String getSort() {
        return query.getSort();
    }

    @Override
    public int getLimit() {
        return query.getLimit();
    }

    /** The query as shell code. */
    @Override
    public String toString() {
        // Only the database, collection and filter appear. For example, database shop, collection
        // orders and filter {a: 1} give shop.getCollection("orders").find({a: 1}). Sort and limit
        // are left out.
        return query.getDatabase() + ".getCollection(\"" + query.getCollection() + "\").find(" + query.getQuery() + ")";
    }
}
