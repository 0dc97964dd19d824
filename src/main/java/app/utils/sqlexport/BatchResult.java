/*
 * Collects the outcome of one batch for an exporter: statement count, elapsed time, rows affected
 * and any error.
 */
package app.utils.sqlexport;

import t3.veltavio.DatabaseException;

/**
 * What one batch of an export's statements came to: their number, time, rows changed, and the
 * error that stopped it.
 */
class BatchResult {

    final DatabaseExporter exporter;
    int size;
    long elapsedMillis;
    long rowsAffected;
    DatabaseException error;

    BatchResult(DatabaseExporter exporter) {
        this.exporter = exporter;
    }
}
