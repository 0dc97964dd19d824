/*
 * Tells whether a whole list of export items can be written by mongodump, judged from the find
 * queries among them.
 */
package t3.utils.export.items;

import java.util.List;

/**
 * Checks on the items of an export.
 */
public final class ExportItemUtils {

    private ExportItemUtils() {
    }

    /**
     * Whether mongodump can write the items: there are some, and each query among them only
     * filters, since mongodump takes a filter (--query) but no projection, sort, skip or limit.
     */
    public static boolean isMongodumpCompatible(List<ExportItem> items) {
        // An empty list gives false. Items that are not FindQueryItem always pass, and a query
        // passes only if it has no projection, sort, skip or limit.
        return !items.isEmpty() && items.stream()
                .allMatch(item -> !(item instanceof FindQueryItem) || ((FindQueryItem) item).isFilterOnly());
    }
}
