package app.veltavio.oracle;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.veltavio.SqlBuilder;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.query.ColumnList;
import t3.veltavio.query.ColumnName;
import t3.veltavio.query.LiteralExpr;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.query.WrappedExpr;
import t3.veltavio.tosql.Table;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.ForeignKey;
import t3.veltavio.tosql.ColumnSchema;

/**
 * Generates Oracle SQL and anonymous PL/SQL blocks. Escaping, registration and condition rendering
 * come from BaseSqlDialect.
 */
public class OracleDialect extends BaseSqlDialect {

    public OracleDialect(SqlFormat format) {
        super(format);
        // Identifiers are limited to 30 characters, or 128 for the ORACLE_12_2C_PLUS format.
        // Tables and columns get the same limit. readMetadataLimits can still replace both values
        // later.
        int maxLen = 30;
        if (format.equals(SqlFormat.ORACLE_12_2C_PLUS)) {
            maxLen = 128;
        }
        this.maxTableNameLength = maxLen;
        this.maxColumnNameLength = maxLen;
    }

    /**
     * Returns a CREATE TABLE SQL statement for the given table.
     */
    @Override
    public SqlStatement createTable(String tableName) {
        Preconditions.checkNotNull(tableName);
        Table table = getTable(tableName);
        SqlWriter w = newWriter();

        // Column names Set for calculating unique escaped names.
        Set escapedNames = new HashSet();
        // Slots are indexed by position in the primary key list. The PRIMARY KEY clause therefore
        // follows key order, not column order.
        String[] escapedPrimaryKeyNames = new String[table.getPrimaryKeys().size()];

        w.append("CREATE TABLE ");

        w.append(qualifiedTableName(table.getName()));
        w.append(" (");

        boolean first = true;
        int nextNameId = 1;
        // Iterate table columns.
        for (ColumnSchema col : table.getColumns()) {
            // A name that collides after truncation gets a numeric suffix. The chosen name is
            // stored on the column so later statements can reuse it.
            String escapedName = uniqueName(escapedNames, col.getName());
            col.setEscapedName(escapedName);
            if (!first) {
                w.append(",");
            }
            w.append("\n    ");
            w.append(escapedName);
            w.append(" ");
            // GUID columns are always RAW(16) with a SYS_GUID() default. They never get NOT NULL,
            // whatever isNullable says.
            if (col.isGuid()) {
                w.append("RAW(16)");
            } else {
                w.append(nativeType(col.getSqlType(), col.getDialectContext()));
                if (!col.isNullable()) {
                    w.append(" NOT NULL");
                }
            }
            if (col.isGuid()) {
                w.append(" DEFAULT SYS_GUID()");
            }
            for (int i = 0; i < table.getPrimaryKeys().size(); i++) {
                // This is an identity comparison, so the primary key list must hold the same
                // ColumnSchema instances as getColumns().
                if (table.getPrimaryKeys().get(i) == col) {
                    escapedPrimaryKeyNames[i] = escapedName;
                }
            }
            first = false;
        }

        // Every primary key column should have received an escaped name.
        if (Arrays.stream(escapedPrimaryKeyNames).anyMatch(Objects::isNull)) {
            Logger.error("Expected escaped names for all primary keys");
        }

        // Add a primary key constraint
        if (escapedPrimaryKeyNames.length > 0) {
            w.append(
                    ",\n    PRIMARY KEY (" +
                            Arrays.stream(escapedPrimaryKeyNames).collect(Collectors.joining(", "))
                            + ")");
        }

        w.append("\n);\n\n");

        return w.toStatement();
    }

    /**
     * Returns an anonymous PL/SQL block that inserts the given column values into the named table.
     */
    @Override
    public SqlBuilder insertProcedure(String tableName, List valueColumnNames) {
        Preconditions.checkNotNull(tableName);
        Preconditions.checkNotNull(valueColumnNames);
        SqlWriter w = newWriter();

        Table table = getTable(tableName);

        w.setTableName(tableName);
        // Declares one local variable per value column, typed with that column's native type, so
        // each parameter is converted before the INSERT.
        w.append("DECLARE\n");
        // Add variable declarations for all the input parameters.
        // Where two truncated variable names (below) clash, every variable is named after its
        // column's position in the list instead.
        boolean byName = valueColumnNames.stream().map(col -> truncateIdentifier("#value_" + col)).distinct().count()
                == valueColumnNames.size();
        for (String name : (List<String>) valueColumnNames) {
            // An unknown column throws IllegalArgumentException before any value types are
            // collected.
            ColumnSchema targetColumn =
                    table
                            .findColumn(name)
                            .orElseThrow(
                                    () ->
                                            new IllegalArgumentException(
                                                    "Table "
                                                            + escapeIdentifier(tableName)
                                                            + " does not have a column named "
                                                            + escapeIdentifier(name)
                                                            + "!"));
            // The "#value_" prefix keeps variables apart from the column names used in the INSERT.
            // The whole string is truncated, so with a 30-character limit only the first 23
            // characters of the column name remain.
            w.append("    " + escapeIdentifier("#value_" + (byName ? name : valueColumnNames.indexOf(name))) + " " + nativeType(
                    targetColumn.getSqlType(),
                    targetColumn.getDialectContext()));
            w.append(";\n");
        }

        w.append("BEGIN\n");
        // register the value types and assign each variable from a parameter
        collectValueTypes(tableName, valueColumnNames);
        for (String column : (List<String>) valueColumnNames) {
            w.append("    " + escapeIdentifier("#value_" + (byName ? column : valueColumnNames.indexOf(column))) + " := ");
            // One placeholder per column, in list order.
            w.appendParameter();
            w.append(";\n");
        }

        w.append("\n    INSERT INTO ");
        w.append(qualifiedTableName(table.getName()));

        w.append(" (");
        w.append((String)
                ((List<String>) valueColumnNames).stream().map(this::escapeIdentifier).collect(Collectors.joining(", ")));
        w.append(")\n\tVALUES(\n");
        w.append(
                (String)
                        valueColumnNames.stream()
                                .map(col -> "\t\t" + escapeIdentifier("#value_" + (byName ? col : valueColumnNames.indexOf(col))))
                                .collect(Collectors.joining(",\n")));
        w.append("\n);\nEND;;\n");

        return w;
    }

    /**
     * Returns a DROP TABLE SQL statement for the given table.
     */
    @Override
    public SqlStatement dropTable(
            String tableName, boolean existing, boolean cascade, boolean foreignKeyConstraints) {
        Preconditions.checkNotNull(tableName);
        SqlWriter w = newWriter();
        String cascadeStr = "";
        // The spaces around CASCADE CONSTRAINTS let it sit directly between the table name and the
        // closing quote or semicolon.
        if (cascade) {
            cascadeStr = " CASCADE CONSTRAINTS ";
        }

        // For an existing table the plain DROP is emitted. Otherwise the DROP runs inside a block
        // whose WHEN OTHERS handler discards every error, including a missing table.
        if (existing) {
            w.append("DROP TABLE " + qualifiedTableName(tableName) + cascadeStr + ";\n");
        } else {
            // the name sits inside a string literal, so its single quotes are doubled
            w.append(
                    "BEGIN\n\tEXECUTE IMMEDIATE 'DROP TABLE "
                            + qualifiedTableName(tableName).replace("'", "''")
                            + cascadeStr
                            + "';\nEXCEPTION\n\tWHEN OTHERS THEN NULL;\nEND;;\n");
        }

        return w.toStatement();
    }

    /**
     * Returns an SQL SELECT query with the given set of columns.
     */
    @Override
    public SqlBuilder selectQuery(SelectQuery query) {
        SqlWriter w = newWriter();
        w.append("SELECT ");
        w.append(selectColumns(query));
        w.append(fromClause(query));
        // Every leaf condition uses the writer's placeholder, so bind values must follow the
        // depth-first order of the condition tree.
        w.append(whereClause(query, w.placeholder));
        // The row cap is written as a ROWNUM condition. A limit of zero or less adds nothing.
        if (query.limit > 0) {
            // Joins onto an existing WHERE clause when there is one, otherwise starts it.
            w.append(query.where != null ? " AND " : " WHERE ");
            w.append(" ROWNUM <= " + query.limit);
        }
        w.append(";\n");
        return w;
    }

    /**
     * Returns an ALTER TABLE statement that adds the foreign key constraints of the named table.
     */
    @Override
    public SqlStatement addForeignKeys(String tableName) {
        Table table = getTable(tableName);
        // group foreign keys by constraint name
        Map<String, List<ForeignKey>> foreignKeys = groupByForeignKey(table);
        // Sorting the constraint names makes the output order independent of the map's
        // iteration order.
        List<String> foreignTableKeys = new ArrayList<>(foreignKeys.keySet());
        Collections.sort(foreignTableKeys);
        StringBuilder add = new StringBuilder();
        // if there are no foreign keys, emit nothing
        if (!foreignTableKeys.isEmpty()) {
            // Oracle form: all constraints are listed inside a single ADD( ... ) group.
            add.append("ALTER TABLE ").append(qualifiedTableName(table.getName())).append("\nADD(\n");

            StringBuilder addFrKeyStmts = new StringBuilder();
            for (String key : (List<String>) foreignTableKeys) {
                StringBuilder leftColumns = new StringBuilder(), rightColumns = new StringBuilder();
                String identifierKey = "";
                // collect left side and right side foreign keys separately
                for (ForeignKey fKey : (List<ForeignKey>) foreignKeys.get(key)) {
                    // Separators go only between entries, so one key yields a plain column name.
                    if (leftColumns.length() > 0) {
                        leftColumns.append(", ");
                    }
                    if (rightColumns.length() > 0) {
                        rightColumns.append(", ");
                    }
                    identifierKey = fKey.getConstraintName();
                    String leftTableColumnName = fKey.getSourceColumn();
                    leftColumns.append(escapeIdentifier(leftTableColumnName));
                    String rightTableColumnName = fKey.getTargetColumn();
                    rightColumns.append(escapeIdentifier(rightTableColumnName));
                }
                // associate left side and right side foreign keys into a CONSTRAINT clause
                identifierKey = identifierKey;
                if (addFrKeyStmts.length() > 0) {
                    addFrKeyStmts.append(",\n");
                }
                addFrKeyStmts.append("\tCONSTRAINT " + escapeIdentifier(identifierKey));
                addFrKeyStmts.append(" ");
                addFrKeyStmts.append("FOREIGN KEY (");
                addFrKeyStmts.append(leftColumns.toString());
                addFrKeyStmts.append(") REFERENCES ");
                addFrKeyStmts.append(qualifiedTableName(foreignKeys.get(key).get(0).getTargetTable()));
                addFrKeyStmts.append("(");
                addFrKeyStmts.append(rightColumns.toString());
                addFrKeyStmts.append(")");
            }
            // add all constraints to the final statement string
            add.append(addFrKeyStmts.toString() + "\n);\n\n");
        }
        // With no foreign keys the statement text is empty.
        SqlWriter w = newWriter();
        w.append(add.toString());
        return w.toStatement();
    }

    /**
     * Returns an ALTER TABLE statement that drops the foreign key constraints of the named table.
     */
    @Override
    public SqlStatement dropForeignKeys(String tableName) {
        StringBuilder drop = new StringBuilder();
        Table table = getTable(tableName);
        // group foreign keys by constraint name
        Map<String, List<ForeignKey>> foreignKeys = groupByForeignKey(table);
        List<String> foreignTableKeys = new ArrayList<>(foreignKeys.keySet());
        Collections.sort(foreignTableKeys);
        // if there are no foreign keys, emit nothing
        if (!foreignTableKeys.isEmpty()) {
            drop.append("ALTER TABLE ").append(qualifiedTableName(table.getName())).append("\n");

            StringBuilder dropFrKeyStmts = new StringBuilder();
            // Several keys can share a constraint name, and each name is dropped once. Unlike the
            // base class, drops are separated by newlines only.
            Set<String> alreadyDropped = new HashSet<>();
            for (String keyTable : foreignTableKeys) {
                // drop each constraint only once
                for (ForeignKey fKey : (List<ForeignKey>) foreignKeys.get(keyTable)) {
                    String identifierKey = fKey.getConstraintName();
                    if (!alreadyDropped.contains(identifierKey)) {
                        if (dropFrKeyStmts.length() > 0) {
                            dropFrKeyStmts.append("\n");
                        }
                        dropFrKeyStmts.append("DROP CONSTRAINT " + escapeIdentifier(identifierKey));
                        alreadyDropped.add(identifierKey);
                    }
                }
            }
            // add all statements to the final string
            drop.append(dropFrKeyStmts.toString() + ";\n\n");
        }
        SqlWriter w = newWriter();
        w.append(drop.toString());
        return w.toStatement();
    }

    /**
     * Selects owner and name of all tables that are not dropped, optionally filtered.
     */
    public SqlStatement allTablesQuery(String owner, String tableName) {
        List conds = new ArrayList();
        List condVals = new ArrayList();
        // Renders as NOT (DROPPED = ?) bound to 'YES', which excludes dropped tables. This
        // condition is always present, so the WHERE clause is always set here.
        conds.add(new WrappedExpr(new ColumnName("DROPPED")));
        condVals.add(new SqlValue(SqlType.TEXT, "YES"));
        if (owner != null) {
            // LiteralExpr renders as LIKE, so owner and name filters may contain SQL wildcards.
            conds.add(new LiteralExpr("OWNER"));
            condVals.add(new SqlValue(SqlType.TEXT, owner));
        }
        if (tableName != null) {
            conds.add(new LiteralExpr("TABLE_NAME"));
            condVals.add(new SqlValue(SqlType.TEXT, tableName));
        }
        SelectQuery query =
                SelectQuery.select("OWNER", "TABLE_NAME")
                        .setTableName("ALL_TABLES")
                        .setWhere(new ColumnList(conds));
        // Values are added in the same order as their conditions, which is the order the
        // placeholders are emitted.
        return selectQuery(query).bind((SqlValue[]) condVals.toArray(new SqlValue[0]));
    }

    /**
     * Selects all view names and their respective owner, optionally filtered.
     */
    public SqlStatement allViewsQuery(String owner, String viewName) {
        List conds = new ArrayList();
        List condVals = new ArrayList();
        if (owner != null) {
            conds.add(new LiteralExpr("OWNER"));
            condVals.add(new SqlValue(SqlType.TEXT, owner));
        }
        if (viewName != null) {
            conds.add(new LiteralExpr("VIEW_NAME"));
            condVals.add(new SqlValue(SqlType.TEXT, viewName));
        }
        SelectQuery query =
                SelectQuery.select("OWNER", "VIEW_NAME")
                        .setTableName("ALL_VIEWS");
        // The WHERE clause is set only when a filter is given. An empty ColumnList would render as
        // "()".
        if (!conds.isEmpty()) {
            query.setWhere(new ColumnList(conds));
        }
        return selectQuery(query).bind((SqlValue[]) condVals.toArray(new SqlValue[0]));
    }

    /**
     * Selects all synonym names and their respective owner, optionally filtered.
     */
    public SqlStatement allSynonymsQuery(String owner, String synonymName) {
        List conds = new ArrayList();
        List condVals = new ArrayList();
        if (owner != null) {
            conds.add(new LiteralExpr("OWNER"));
            condVals.add(new SqlValue(SqlType.TEXT, owner));
        }
        if (synonymName != null) {
            conds.add(new LiteralExpr("SYNONYM_NAME"));
            condVals.add(new SqlValue(SqlType.TEXT, synonymName));
        }
        SelectQuery query =
                SelectQuery.select("OWNER", "SYNONYM_NAME")
                        .setTableName("ALL_SYNONYMS");
        if (!conds.isEmpty()) {
            query.setWhere(new ColumnList(conds));
        }
        return selectQuery(query).bind((SqlValue[]) condVals.toArray(new SqlValue[0]));
    }

    /**
     * Returns a SQL literal which represents the given string.
     */
    @Override
    public String quoteString(String value) {
        // Single quotes are doubled and NUL becomes the two characters backslash and zero. A null
        // value throws NullPointerException.
        StringBuilder buf = new StringBuilder();
        buf.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\0':
                    buf.append("\\0");
                    break;
                case '\'':
                    buf.append("''");
                    break;
                default:
                    buf.append(ch);
                    break;
            }
        }
        buf.append('\'');
        return buf.toString();
    }

    /**
     * Returns an identifier quoted in double-quotes.
     */
    @Override
    public String quoteIdentifier(String value) {
        // Embedded double quotes are not escaped. truncateIdentifier has already replaced them
        // with '?'.
        return "\"" + value + "\"";
    }

    /**
     * Replaces NUL characters and double quotes with '?' and truncates to the maximum table name length.
     */
    @Override
    public String truncateIdentifier(String name) {
        // NUL and double quotes become '?' so the quoted identifier cannot end early. An empty
        // name becomes "?".
        String noNull = name.replace("\0", "?").replace("\"", "?");
        if (noNull.length() == 0) {
            noNull = "?";
        }

        // Tables and columns both use the table limit. For example, with a limit of 30 a
        // 40-character name keeps its first 30 characters.
        if (noNull.length() > maxTableNameLength) {
            noNull = noNull.substring(0, maxTableNameLength);
        }
        return noNull;
    }

    // --------------------------------------------------------------------------------------
    // Values
    // --------------------------------------------------------------------------------------

    public String quoteLongString(String value) {
        // The 4000 threshold applies to the quoted literal, including its quotes and doubled
        // quotes. The 3500 chunks are cut from the raw value.
        String litVal = quoteString(value);
        // literals of 4000 characters or more are split into chunks of 3500 characters
        if (litVal.length() < 4000) {
            return litVal;
        }
        // For example, an 8000-character value gives chunks of 3500, 3500 and 1000.
        List<String> chunks = Splitter.fixedLength(3500).splitToList(value);
        // each chunk is converted to a CLOB and the pieces are concatenated
        return chunks.stream()
                .map(c -> "TO_CLOB(" + quoteString(c) + ")")
                .collect(Collectors.joining(" || "));
    }

    @Override
    public String valueToSql(SqlValue value, String nativeType) {
        // A null value becomes NULL for every native type.
        if (value.getValue() == null) {
            // a missing value is written as NULL
            return "NULL";
        }
        // Non-null values are formatted by a visitor that receives the target native type.
        return (String) value.accept(new OracleValueFormatter(this, nativeType));
    }

    /**
     * Two uppercase hex digits per byte. For example, {0x0A, 0xFF} gives '0AFF', and an empty
     * array gives ''.
     */
    final String hexLiteral(byte[] proto) {
        return "'" + BaseEncoding.base16().upperCase().encode(proto) + "'";
    }

    /**
     * Formats in UTC to milliseconds, so the output does not depend on the JVM time zone. FF3
     * matches the three SSS digits. Epoch 0 gives '1970-01-01 00:00:00.000'. A new
     * SimpleDateFormat is created per call because instances are not thread-safe.
     */
    static String timestampLiteral(Date ts) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "TO_TIMESTAMP('" + format.format(ts) + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
    }
}
