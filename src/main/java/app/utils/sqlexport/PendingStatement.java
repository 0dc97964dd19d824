/*
 * Pairs a statement to run with its kind, its undo statement (null when there is none), its target
 * table, and the column offsets into its text.
 */
package app.utils.sqlexport;

import java.util.Map;

import t3.utils.sqlexport.target.SymbolDisplayPart;
import t3.veltavio.SqlStatement;

/**
 * A statement waiting to run, with the statement that undoes it (or null), its table, and the
 * offsets of the table's columns in its text.
 */
public record PendingStatement(StatementType type, SqlStatement statement, SqlStatement undoStatement,
        SymbolDisplayPart table, Map columnOffsets) {

    public SqlStatement getStatement() {
        return statement;
    }

    public SqlStatement getUndoStatement() {
        return undoStatement;
    }
}
