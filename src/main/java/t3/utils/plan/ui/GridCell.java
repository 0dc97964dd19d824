/*
 * Immutable row and column pair with value equality, fit for hash keys. equals needs the exact
 * same class, so a subclass instance never equals a plain GridCell; hashCode combines both fields.
 */
package t3.utils.plan.ui;

import java.util.Objects;

public class GridCell {
    public final int row;
    public final int column;

    public GridCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final GridCell gridCell = (GridCell) o;

        return row == gridCell.row && column == gridCell.column;
    }

    @Override
    public int hashCode() {
        return Objects.hash(row, column);
    }
}
