/*
 * Performs a batched lookup join: for a list of rows, it reads from one table every record whose
 * child join columns equal a row's parent join values, and attaches those records to that row.
 * resolve first groups the rows by a normalized key of their parent values. It then issues one
 * SELECT whose WHERE lists each distinct key once, as a tuple of parameters, and routes each
 * returned record back to all rows sharing its key. results is meaningful only after resolve has
 * run.
 */
package t3.utils.al.exec;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.veltavio.oracle.BaseSqlDialect;
import t3.utils.al.JoinCondition;
import t3.veltavio.TableIdentifier;
import t3.veltavio.query.ColumnList;
import t3.veltavio.query.ColumnName;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.query.ValueList;
import t3.veltavio.record.SqlRecord;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

/**
 * Finds, for each row, the records of a table whose join columns equal the columns of the row's
 * parent dataset record: one query for all the rows' distinct keys, the keys as parameters.
 */
class ColumnResolver {

    private final String parentDataset;
    private final TableIdentifier table;
    private final List<JoinCondition> conditions;
    /**
     * The columns the caller wants from the table; the child join columns are added to them at
     * query time.
     */
    private final Set<String> columns;
    private final List<DataRow> rows;
    /** A result for each row, in the rows' order; filled by {@link #resolve}. */
    final List<ContextItem> results = new ArrayList<>();

    ColumnResolver(String parentDataset, TableIdentifier table, List conditions, Set columns, List rows) {
        this.parentDataset = parentDataset;
        this.table = table;
        this.conditions = conditions;
        this.columns = columns;
        this.rows = rows;
    }

    void resolve(MapReduceEditor session) {
        Map<List<Object>, List<ContextItem>> byKey = new LinkedHashMap<>();
        Map<List<Object>, List<Object>> keyValues = new LinkedHashMap<>();
        for (DataRow row : rows) {
            // Every row gets an item, even one that can match nothing, so results stays aligned
            // with rows by index.
            ContextItem item = new ContextItem(row);
            results.add(item);
            SqlRecord parent = row.getRecord(parentDataset);
            if (parent != null) {
                List<Object> values = new ArrayList<>();
                conditions.forEach(condition -> values.add(parent.get(condition.getParentColumn())));
                // A key with a null part is left out of the query, and its row keeps an empty
                // match list, as SQL equality never matches null.
                if (!values.contains(null)) {
                    // Rows sharing a key share one query entry; keyValues keeps the first raw
                    // values seen, and these become the parameters.
                    byKey.computeIfAbsent(key(values), k -> new ArrayList<>()).add(item);
                    keyValues.putIfAbsent(key(values), values);
                }
            }
        }
        // With no usable key no query is sent, and results still holds one item per row.
        if (byKey.isEmpty()) {
            return;
        }
        List<ColumnList> keys = new ArrayList<>();
        List<SqlValue> parameters = new ArrayList<>();
        for (List<Object> values : keyValues.values()) {
            List<ColumnName> equal = new ArrayList<>();
            // Parameters are appended key by key and, within a key, in condition order, matching
            // each tuple's column order: two keys over (a, b) give parameters a1, b1, a2, b2.
            for (int i = 0; i < conditions.size(); i++) {
                equal.add(new ColumnName(conditions.get(i).getChildColumn()));
                parameters.add(parameter(values.get(i)));
            }
            keys.add(new ColumnList(equal));
        }
        Set<String> read = new LinkedHashSet<>(columns);
        // The child join columns are always read, so each returned record's key can be rebuilt
        // below.
        conditions.forEach(condition -> read.add(condition.getChildColumn()));
        BaseSqlDialect dialect = session.createStatementBuilder();
        dialect.setSchemaAndCatalog(table.schemaName(), table.catalogName());
        SelectQuery query = SelectQuery.fromColumns(List.copyOf(read)).setTableName(table.tableName())
                .setWhere(new ValueList(keys));
        for (SqlRecord record : session.lookup(dialect.selectQuery(query).withValues(parameters), rows.size())) {
            List<Object> values = new ArrayList<>();
            // Records are matched by the same normalized key as the rows, so a record whose driver
            // type differs from the parent's still lands on the right rows.
            conditions.forEach(condition -> values.add(record.get(condition.getChildColumn())));
            // A record matching no key is dropped; one matching a key goes to every row that has
            // it.
            for (ContextItem item : byKey.getOrDefault(key(values), List.of())) {
                item.matches.add(record);
            }
        }
    }

    /** The key of join values: numbers of any width compare by their value. */
    private static List<Object> key(List<Object> values) {
        return values.stream().map(v -> v instanceof Number ? (Object) new BigDecimal(v.toString()).stripTrailingZeros() : v)
                .toList();
    }

    /**
     * Chooses a bind parameter's SQL type from the Java value; anything not recognized, strings
     * included, goes as VARCHAR.
     */
    private static SqlValue parameter(Object value) {
        SqlType type;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            type = SqlType.INTEGER;
        } else if (value instanceof Long) {
            type = SqlType.BIGINT;
        } else if (value instanceof Double || value instanceof Float) {
            type = SqlType.DOUBLE;
        } else if (value instanceof BigInteger || value instanceof BigDecimal) {
            // The export's types have no decimal, so whole numbers that fit a long go as BIGINT, the
            // others as DOUBLE; the records read back are matched by their exact value.
            BigDecimal number = new BigDecimal(value.toString()).stripTrailingZeros();
            // Example: 12.0 strips to 12 with scale 0 and 4 bits, so BIGINT; 1.5 keeps scale 1, so
            // DOUBLE; 2^63 needs 64 bits, so DOUBLE.
            type = number.scale() <= 0 && number.toBigInteger().bitLength() < Long.SIZE ? SqlType.BIGINT : SqlType.DOUBLE;
        } else if (value instanceof Boolean) {
            type = SqlType.BOOLEAN;
        } else if (value instanceof java.util.Date) {
            type = SqlType.TIMESTAMP;
        } else if (value instanceof byte[]) {
            type = SqlType.BINARY;
        } else {
            type = SqlType.VARCHAR;
        }
        return new SqlValue(type, value);
    }
}
