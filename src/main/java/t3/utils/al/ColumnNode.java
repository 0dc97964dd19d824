/*
 * An immutable record linking a lookup dataset to the stage dataset it joins, by name, together
 * with the join conditions.
 */
package t3.utils.al;

import java.util.List;

/**
 * A dataset a stage joins to one of its datasets ({@code parentDataset}) by the conditions, to
 * take columns from it.
 */
public record ColumnNode(String parentDataset, Source2 columnSource, List<JoinCondition> joinConditions) {

    public String getParentDataset() {
        return parentDataset;
    }

    public Source2 getColumnSource() {
        return columnSource;
    }

    public List<JoinCondition> getJoinConditions() {
        return joinConditions;
    }
}
