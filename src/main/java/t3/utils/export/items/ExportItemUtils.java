package t3.utils.export.items;

import java.util.List;

/**
 * Checks on the items of an export.
 */
public final class ExportItemUtils {

    private ExportItemUtils() {
    }

    /**
     * Whether mongodump can write the items: there are some, none is a pipeline or a list of
     * chosen documents, and each find query among them only filters, since mongodump takes a
     * filter (--query) but no pipeline, projection, sort, skip or limit.
     */
    public static boolean isMongodumpCompatible(List<ExportItem> items) {
        return !items.isEmpty() && items.stream()
                .allMatch(item -> !(item instanceof AggregationQueryItem) && !(item instanceof DocumentListItem)
                        && (!(item instanceof FindQueryItem) || ((FindQueryItem) item).isFilterOnly()));
    }
}
