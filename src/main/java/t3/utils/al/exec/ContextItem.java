/*
 * Holds a resolver's row with its matched records; matches stays empty until resolve adds to it,
 * and remains empty for rows without a key.
 */
package t3.utils.al.exec;

import java.util.ArrayList;
import java.util.List;

import t3.veltavio.record.SqlRecord;

/**
 * A row given to a {@link ColumnResolver} and the records of the joined dataset it matches.
 */
class ContextItem {

    final DataRow row;
    final List<SqlRecord> matches = new ArrayList<>();

    ContextItem(DataRow row) {
        this.row = row;
    }
}
