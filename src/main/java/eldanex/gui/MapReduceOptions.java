/*
 * An immutable holder of three optional texts for a Map-Reduce screen, with one shared instance in
 * which all three are null.
 */
package eldanex.gui;

/**
 * The input a Map-Reduce screen opens with: the query, sort and limit of its input data, as text.
 * A null value leaves the screen's own default (an empty query and sort, no limit).
 */
public final class MapReduceOptions {

    /**
     * Every field is null, so every input keeps the screen's default. One instance is shared
     * because its final fields can never change.
     */
    private static final MapReduceOptions DEFAULTS = new MapReduceOptions(null, null, null);

    private final String query;
    private final String sort;
    private final String limit;

    public MapReduceOptions(String query, String sort, String limit) {
        this.query = query;
        this.sort = sort;
        this.limit = limit;
    }

    /** Options that leave every input at the screen's default. */
    public static MapReduceOptions defaults() {
        return DEFAULTS;
    }

    /**
     * Returns the same shared instance as defaults().
     */
    public static MapReduceOptions getDefaults() {
        return DEFAULTS;
    }

    public String getQuery() {
        return query;
    }

    public String sort() {
        return sort;
    }

    /**
     * The limit stays text, and nothing here checks that it is a number.
     */
    public String getLimit() {
        return limit;
    }
}
