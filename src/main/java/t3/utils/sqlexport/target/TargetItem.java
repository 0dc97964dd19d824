/*
 * Holds the rows one document gives a table; rows are added through addNode and found by the value
 * of their key.
 */
package t3.utils.sqlexport.target;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows one record gives a table.
 */
public class TargetItem {

    private final SymbolDisplayPart table;
    private final List<RowNode> nodes = new ArrayList<>();

    TargetItem(SymbolDisplayPart table) {
        this.table = table;
    }

    public SymbolDisplayPart getTable() {
        return table;
    }

    public List<RowNode> getNodes() {
        return nodes;
    }

    /** The row whose primary key holds the value, or null. */
    public RowNode findNode(ColumnValue value) {
        // Scans the rows in order and returns the first match by ColumnValue equality on the
        // primary key's value; a row with no key value never matches.
        return nodes.stream().filter(n -> value.equals(n.getValues().get(table.getPrimaryKey()))).findFirst()
                .orElse(null);
    }

    RowNode addNode() {
        RowNode node = new RowNode(this);
        nodes.add(node);
        return node;
    }
}
