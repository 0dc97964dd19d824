/*
 * One node of a join plan, holding a dataset, its join to a parent stage by name, and the lookup
 * datasets whose columns it adds.
 */
package t3.utils.al;

import java.util.List;

/**
 * A stage of the plan: its dataset, joined to the parent dataset (null at the root) by the
 * conditions, and the datasets joined to it for columns.
 */
public record JoinSpec(String parentName, Source2 source, List<JoinCondition> conditions, List<ColumnNode> columnNodes) {

    public String getParentName() {
        return parentName;
    }

    public Source2 getSource() {
        return source;
    }

    public List<JoinCondition> getConditions() {
        return conditions;
    }

    public List<ColumnNode> getColumnNodes() {
        return columnNodes;
    }
}
