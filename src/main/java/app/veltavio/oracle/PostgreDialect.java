/*
 * Generates CREATE TABLE, INSERT, SELECT and DROP text through SqlWriter and turns bound values
 * into literals. Most of the text comes from overridable parts: quoteString, quoteIdentifier,
 * topClause, rowLimitClause and the boolean, bytes and timestamp literal hooks. The inner
 * StandardValueFormatter calls these hooks, so subclass overrides apply to every value.
 * insertProcedure records the table's value types and gives the writer the table name, so bound
 * values are rendered with those types.
 */
package app.veltavio.oracle;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import t3.veltavio.SqlBuilder;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.tosql.ColumnSchema;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.Table;
import t3.veltavio.tosql.ValueVisitor;

/**
 * PostgreSQL dialect, written in standard SQL: double-quoted identifiers of up to 63 characters,
 * strings with doubled single quotes, TRUE/FALSE, hex bytea and TIMESTAMP literals. The other
 * standard dialects (SQL Server, Sybase, DB2) change its parts.
 */
public class PostgreDialect extends BaseSqlDialect {

    public PostgreDialect(SqlFormat format) {
        super(format);
        maxTableNameLength = 63;
        maxColumnNameLength = 63;
    }

    @Override
    public SqlStatement createTable(String tableName) {
        // A null table name fails at once with a NullPointerException.
        Preconditions.checkNotNull(tableName);
        Table table = getTable(tableName);
        SqlWriter sql = newWriter();
        Set<String> columnNames = new HashSet<>();
        List<String> primaryKeys = new java.util.ArrayList<>();
        sql.append("CREATE TABLE " + qualifiedTableName(table.getName()) + " (");
        String separator = "";
        for (ColumnSchema column : table.getColumns()) {
            // uniqueName receives the set of names already given in this table.
            String columnName = uniqueName(columnNames, column.getName());
            column.setEscapedName(columnName);
            // The separator is empty before the first column and a comma after it, so no trailing
            // comma is written.
            sql.append(separator + "\n    " + columnName + " "
                    + nativeType(column.getSqlType(), column.getDialectContext()));
            if (!column.isNullable()) {
                sql.append(" NOT NULL");
            }
            // Key columns are gathered in column order, so two key columns give one PRIMARY KEY
            // clause listing both.
            if (table.getPrimaryKeys().contains(column)) {
                primaryKeys.add(columnName);
            }
            separator = ",";
        }
        if (!primaryKeys.isEmpty()) {
            sql.append(",\n    PRIMARY KEY (" + String.join(", ", primaryKeys) + ")");
        }
        sql.append("\n);\n\n");
        return sql.toStatement();
    }

    @Override
    public SqlBuilder insertProcedure(String tableName, List valueColumnNames) {
        Preconditions.checkNotNull(tableName);
        SqlWriter sql = newWriter();
        // The table name lets bind find the value types that collectValueTypes records next.
        sql.setTableName(tableName);
        collectValueTypes(tableName, valueColumnNames);
        sql.append("INSERT INTO " + qualifiedTableName(tableName) + " ("
                + ((List<String>) valueColumnNames).stream().map(this::escapeIdentifier)
                        .collect(Collectors.joining(", "))
                + ")\n    VALUES\n        (");
        // Writes one placeholder per column, separated by commas: three columns give three
        // placeholders inside the parentheses.
        for (int i = 0; i < valueColumnNames.size(); i++) {
            sql.append(i > 0 ? ", " : "");
            sql.appendPlaceholder();
        }
        sql.append(");\n");
        return sql;
    }

    @Override
    public SqlBuilder selectQuery(SelectQuery query) {
        SqlWriter sql = newWriter();
        // whereClause gets the writer's placeholder mark, so the values it leaves open are marked
        // like insert placeholders.
        sql.append("SELECT " + topClause(query) + selectColumns(query) + fromClause(query)
                + whereClause(query, sql.placeholder) + rowLimitClause(query) + ";\n");
        return sql;
    }

    /** The row limit written before the columns (none here). */
    String topClause(SelectQuery query) {
        // Empty here; MssqlDialect returns TOP n.
        return "";
    }

    /** The row limit written after the WHERE clause. */
    String rowLimitClause(SelectQuery query) {
        // Defaults to the base class's limitClause; the DB2 and SQL Server dialects replace it.
        return limitClause(query);
    }

    /**
     * As in the MySQL and Oracle dialects, a table known to exist ({@code existing}, the undo of a
     * CREATE) is dropped plainly; any other drop tolerates a missing table.
     */
    @Override
    public SqlStatement dropTable(String tableName, boolean existing, boolean cascade,
            boolean foreignKeyConstraints) {
        Preconditions.checkNotNull(tableName);
        SqlWriter sql = newWriter();
        // With existing false and cascade true, a table t gives DROP TABLE IF EXISTS t CASCADE,
        // with t written by qualifiedTableName.
        sql.append("DROP TABLE " + (existing ? "" : "IF EXISTS ") + qualifiedTableName(tableName)
                + (cascade ? " CASCADE" : "") + ";\n");
        return sql.toStatement();
    }

    @Override
    public String quoteString(String value) {
        // Single quotes are doubled, so it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public String quoteIdentifier(String value) {
        // Embedded double quotes are doubled, so a"b becomes "a""b".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    @Override
    public String truncateIdentifier(String identifier) {
        // NUL characters become "?", and an empty result also becomes "?", so every identifier has
        // at least one character.
        String result = identifier.replace("\0", "?");
        if (result.isEmpty()) {
            result = "?";
        }
        // Any identifier is cut to maxTableNameLength, so on this dialect a 70-character name
        // keeps its first 63.
        return result.length() > maxTableNameLength ? result.substring(0, maxTableNameLength) : result;
    }

    @Override
    public String valueToSql(SqlValue value, String nativeSqlType) {
        // A null value is written as NULL whatever the native type.
        if (value.getValue() == null) {
            return "NULL";
        }
        // The visitor picks the formatting method by the value's kind.
        return (String) value.accept(new StandardValueFormatter());
    }

    /** A boolean literal. */
    String booleanLiteral(Boolean value) {
        return value ? "TRUE" : "FALSE";
    }

    /** A binary literal. */
    String bytesLiteral(byte[] value) {
        return "'\\x" + BaseEncoding.base16().encode(value) + "'::bytea";
    }

    /** A timestamp literal, in UTC. */
    String timestampLiteral(Date value) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Formatting in UTC keeps the text independent of the JVM's default zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "TIMESTAMP '" + format.format(value) + "'";
    }

    /**
     * Writes values through the dialect's literal methods.
     */
    private final class StandardValueFormatter implements ValueVisitor {

        @Override
        public Object formatTextValue(String value) {
            return quoteString(value);
        }

        @Override
        public Object formatLiteralValue(String value) {
            return quoteString(value);
        }

        @Override
        public Object formatBooleanValue(Boolean value) {
            // Calls the outer instance's method, so the DB2 and SQL Server dialects get 1/0 here.
            return booleanLiteral(value);
        }

        @Override
        public Object formatBlobValue(byte[] value) {
            // Blob values and raw byte values use the same literal.
            return bytesLiteral(value);
        }

        @Override
        public Object formatRawBytesValue(byte[] value) {
            return bytesLiteral(value);
        }

        @Override
        public Object formatDateValue(Date value) {
            return timestampLiteral(value);
        }

        @Override
        public Object formatDoubleValue(Double value) {
            // Numbers are written as their Java toString text.
            return value.toString();
        }

        @Override
        public Object formatIntegerValue(Integer value) {
            return value.toString();
        }

        @Override
        public Object formatLongValue(Long value) {
            return value.toString();
        }
    }
}
