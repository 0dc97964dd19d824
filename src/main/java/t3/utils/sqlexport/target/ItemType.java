/*
 * Gathers the rows one mapped document gives, keyed by table in the order the tables are first
 * used.
 */
package t3.utils.sqlexport.target;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One mapped record: the rows it gives each table.
 */
public class ItemType {

    private final Map<SymbolDisplayPart, TargetItem> targetItems = new LinkedHashMap<>();

    public Map<SymbolDisplayPart, TargetItem> getTargetItems() {
        return targetItems;
    }

    /** The target item of the table, made on first use. */
    TargetItem itemFor(SymbolDisplayPart table) {
        // Later rows for the same table go into that same TargetItem.
        return targetItems.computeIfAbsent(table, TargetItem::new);
    }
}
