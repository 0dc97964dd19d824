/*
 * Immutable snapshot of an export's counters: records exported, statement time, statements run and
 * rows changed.
 */
package app.utils.sqlexport;

/**
 * How far an export has come: the records exported, and the statements run, their time and the
 * rows they changed.
 */
public record ExportProgress(long rowsExported, long executionMillis, long statementCount, long rowsAffected) {

    public long getRowsExported() {
        return rowsExported;
    }
}
