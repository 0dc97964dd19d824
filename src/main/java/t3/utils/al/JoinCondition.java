/*
 * One equality pair for a join, naming a column on the parent side and one on the child side.
 */
package t3.utils.al;

/**
 * A join's equality of a parent dataset's column and a child dataset's column.
 */
public record JoinCondition(String parentColumn, String childColumn) {

    public String getParentColumn() {
        return parentColumn;
    }

    public String getChildColumn() {
        return childColumn;
    }
}
