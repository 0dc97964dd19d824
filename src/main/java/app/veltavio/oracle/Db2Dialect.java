/*
 * Reuses the PostgreSQL dialect, changing the name limits, the row-limit clause and the literal
 * hooks its value formatter calls, and replacing dropTable with a fixed text.
 */
package app.veltavio.oracle;

import com.google.common.io.BaseEncoding;

import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.query.SelectQuery;

/**
 * DB2 dialect: standard SQL with identifiers of up to 128 characters, FETCH FIRST for the row
 * limit, 1/0 for booleans, BLOB(X'..') binaries and a plain DROP (which fails on a missing table).
 */
public class Db2Dialect extends PostgreDialect {

    public Db2Dialect(SqlFormat format) {
        super(format);
        maxTableNameLength = 128;
        maxColumnNameLength = 128;
    }

    @Override
    String rowLimitClause(SelectQuery query) {
        // A limit of 0 or less writes no clause; a limit of 10 appends " FETCH FIRST 10 ROWS
        // ONLY".
        return query.limit > 0 ? " FETCH FIRST " + query.limit + " ROWS ONLY" : "";
    }

    @Override
    public SqlStatement dropTable(String tableName, boolean existing, boolean cascade,
            boolean foreignKeyConstraints) {
        String drop = "DROP TABLE " + qualifiedTableName(tableName) + ";\n";
        // The text is the same whatever existing, cascade and foreignKeyConstraints are.
        return () -> drop;
    }

    @Override
    String booleanLiteral(Boolean value) {
        return value ? "1" : "0";
    }

    @Override
    String bytesLiteral(byte[] value) {
        // Guava's base16 writes upper-case hex, so the bytes 0x0A, 0xFF become BLOB(X'0AFF').
        return "BLOB(X'" + BaseEncoding.base16().encode(value) + "')";
    }
}
