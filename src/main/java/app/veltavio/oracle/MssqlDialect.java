/*
 * Builds on the PostgreSQL dialect with bracket quoting, TOP instead of a trailing row limit, a
 * drop guarded by OBJECT_ID, and 1/0, 0x and unprefixed timestamp literals.
 */
package app.veltavio.oracle;

import com.google.common.io.BaseEncoding;

import java.util.Date;

import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.query.SelectQuery;

/**
 * SQL Server dialect: bracketed identifiers of up to 128 characters, TOP for the row limit, 1/0
 * for booleans, 0x binaries, a DROP guarded by OBJECT_ID.
 */
public class MssqlDialect extends PostgreDialect {

    public MssqlDialect(SqlFormat format) {
        super(format);
        maxTableNameLength = 128;
        maxColumnNameLength = 128;
    }

    @Override
    public String quoteIdentifier(String value) {
        // A closing bracket is doubled, so a]b becomes [a]]b].
        return "[" + value.replace("]", "]]") + "]";
    }

    @Override
    String topClause(SelectQuery query) {
        // selectQuery writes this right after "SELECT ", so a limit of 10 gives "SELECT TOP 10
        // ...".
        return query.limit > 0 ? "TOP " + query.limit + " " : "";
    }

    @Override
    String rowLimitClause(SelectQuery query) {
        // Empty, so the limit is not written again after WHERE.
        return "";
    }

    @Override
    public SqlStatement dropTable(String tableName, boolean existing, boolean cascade,
            boolean foreignKeyConstraints) {
        String drop = "DROP TABLE " + qualifiedTableName(tableName) + ";\n";
        String guard = "IF OBJECT_ID(" + quoteString(qualifiedTableName(tableName)) + ") IS NOT NULL ";
        // Unless the table is known to exist, the DROP runs only when OBJECT_ID finds the table;
        // cascade is not written.
        return () -> (existing ? "" : guard) + drop;
    }

    @Override
    String booleanLiteral(Boolean value) {
        return value ? "1" : "0";
    }

    @Override
    String bytesLiteral(byte[] value) {
        return "0x" + BaseEncoding.base16().encode(value);
    }

    @Override
    String timestampLiteral(Date value) {
        // Keeps the quoted UTC text of the standard literal and drops its "TIMESTAMP " keyword.
        return super.timestampLiteral(value).substring("TIMESTAMP ".length());
    }
}
