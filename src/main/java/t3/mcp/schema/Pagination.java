/*
 * Describes one page of results by a skip and a limit, with a default first page of 100.
 */
package t3.mcp.schema;

/**
 * A page of results: how many to skip and at most how many to return.
 */
public record Pagination(int skip, int limit) {

    private static final int DEFAULT_LIMIT = 100;

    /** The first page of the default size. */
    public static Pagination defaults() {
        return new Pagination(0, DEFAULT_LIMIT);
    }

    /** Whether a page already holding count results takes another. */
    public boolean allowsMore(int count) {
        // With the default limit of 100, a count of 99 gives true and 100 gives false; a limit of
        // 0 never takes a result.
        return count < limit;
    }
}
