/*
 * Exposes a saved query's filter, sort and limit, with its listed name defaulting to the filter.
 */
package t3.utils.tree;

/**
 * A collection item that holds a query: its filter, sort and limit, as written by the user.
 */
public interface QueryNode {

    String getQuery();

    String getSort();

    int getLimit();

    /** The name the query is listed under; by default its filter. */
    default String getName() {
        return getQuery();
    }
}
