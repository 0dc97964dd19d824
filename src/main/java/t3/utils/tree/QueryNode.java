package t3.utils.tree;

/**
 * A collection item that holds a query: its filter, sort and limit, as written by the user.
 */
public interface QueryNode {

    String getQuery();

    String getSort();

    int getLimit();
}
