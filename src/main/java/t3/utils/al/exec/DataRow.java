/*
 * Maps each joined dataset's name to its record for one row. The constructor copies the given map,
 * so putRecord changes only this row; a missing dataset gives null from getRecord, which the
 * resolver treats as no parent.
 */
package t3.utils.al.exec;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.record.SqlRecord;

/**
 * One row of the plan's joined datasets: the record of each dataset, by the dataset's name. Rows
 * are told apart by identity.
 */
class DataRow {

    final Map<String, SqlRecord> values;

    /** A row with the given datasets' records; later records go to this row only. */
    DataRow(Map<String, SqlRecord> values) {
        this.values = new HashMap<>(values);
    }

    SqlRecord getRecord(String name) {
        return values.get(name);
    }

    void putRecord(String name, SqlRecord record) {
        values.put(name, record);
    }
}
