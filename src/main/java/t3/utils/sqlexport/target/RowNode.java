/*
 * Holds one row's column values in insertion order, with a link back to the table item that holds
 * it.
 */
package t3.utils.sqlexport.target;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a mapped record: its values by column, in the target item of its table.
 */
public class RowNode {

    private final TargetItem targetItem;
    /**
     * A column absent here was never set; a ColumnValue whose value is null means the field held
     * null.
     */
    private final Map<TargetColumn, ColumnValue> values = new LinkedHashMap<>();

    RowNode(TargetItem targetItem) {
        this.targetItem = targetItem;
    }

    public Map<TargetColumn, ColumnValue> getValues() {
        return values;
    }

    public TargetItem getTargetItem() {
        return targetItem;
    }
}
