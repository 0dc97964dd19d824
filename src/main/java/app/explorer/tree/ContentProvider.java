/*
 * Supports paging a node's children: the two accessors read and write the page size, and
 * increasePageSize is built on them.
 */
package app.explorer.tree;

/**
 * A node that lists its children a page at a time; a "..." row asks it for more.
 */
interface ContentProvider {

    int getPageSize();

    void setPageSize(int pageSize);

    /** Lists the children again; {@code full} tells that the count did not change. */
    void rebuild(boolean full);

    /** Grows the page by the given number of rows and lists the children again. */
    default void increasePageSize(int more) {
        setPageSize(getPageSize() + more);
        // Passes false, because a larger page changes how many children are listed.
        rebuild(false);
    }
}
