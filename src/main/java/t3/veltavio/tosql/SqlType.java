/*
 * Lists the column types of the export. toNativeSqlType maps each type to the native type name of
 * a format family, and the private pick helper chooses among six spellings. accept sends a value
 * to the ValueVisitor method for its type, casting it to the Java type that method takes. SqlValue
 * uses accept to render placeholder values.
 */
package t3.veltavio.tosql;

import java.util.Date;

import t3.veltavio.SqlFormat;

/**
 * The column types of the SQL export, each with its native type per {@link SqlFormat}.
 */
public enum SqlType {
    /** Unbounded text. */
    TEXT,
    /** Text of a bounded length (keys and references). */
    VARCHAR,
    INTEGER,
    BIGINT,
    DOUBLE,
    BOOLEAN,
    TIMESTAMP,
    /** Large binary data. */
    BLOB,
    /** Binary data of a bounded length. */
    BINARY;

    /**
     * Returns the native type of this type for the format; the context gives bounded types their
     * length.
     */
    public String toNativeSqlType(SqlFormat format, DialectContext context) {
        // A null context falls back to DEFAULT, so bounded types still get a length.
        int n = (context == null ? DialectContext.DEFAULT : context).length;
        // Everything from the first underscore on is dropped, so a format named A_B falls into
        // family A, and every format with prefix A shares its native types.
        String family = format.name().replaceAll("_.*", "");
        switch (this) {
            case TEXT:
                return pick(family, "LONGTEXT", "NVARCHAR(MAX)", "CLOB", "TEXT", "TEXT", "CLOB");
            case VARCHAR:
                return pick(family, "VARCHAR(" + n + ")", "NVARCHAR(" + n + ")", "VARCHAR2(" + n + ")",
                        "VARCHAR(" + n + ")", "VARCHAR(" + n + ")", "VARCHAR(" + n + ")");
            case INTEGER:
                return pick(family, "INT", "INT", "NUMBER(10)", "INTEGER", "INT", "INTEGER");
            case BIGINT:
                return pick(family, "BIGINT", "BIGINT", "NUMBER(19)", "BIGINT", "BIGINT", "BIGINT");
            case DOUBLE:
                return pick(family, "DOUBLE", "FLOAT", "BINARY_DOUBLE", "DOUBLE PRECISION", "FLOAT", "DOUBLE");
            case BOOLEAN:
                return pick(family, "TINYINT(1)", "BIT", "NUMBER(1)", "BOOLEAN", "BIT", "SMALLINT");
            case TIMESTAMP:
                // Within the MSSQL family, the plain MSSQL format gets DATETIME and every other
                // format of that family gets DATETIME2.
                return pick(family, "DATETIME(3)", format == SqlFormat.MSSQL ? "DATETIME" : "DATETIME2",
                        "TIMESTAMP", "TIMESTAMP", "DATETIME", "TIMESTAMP");
            case BLOB:
                return pick(family, "LONGBLOB", "VARBINARY(MAX)", "BLOB", "BYTEA", "IMAGE", "BLOB");
            // Only BINARY reaches this branch.
            default:
                return pick(family, "VARBINARY(" + n + ")", "VARBINARY(" + n + ")", "RAW(" + n + ")", "BYTEA",
                        "VARBINARY(" + n + ")", "VARCHAR(" + n + ") FOR BIT DATA");
        }
    }

    private static String pick(String family, String mysql, String mssql, String oracle, String postgre,
            String sybase, String db2) {
        // A family that matches no case gets the last argument, the DB2 spelling. So an unknown
        // format name still yields a type, not an error.
        switch (family) {
            case "MYSQL":
                return mysql;
            case "MSSQL":
                return mssql;
            case "ORACLE":
                return oracle;
            case "POSTGRE":
                return postgre;
            case "SYBASE":
                return sybase;
            default:
                return db2;
        }
    }

    /**
     * Hands a value of this type to the visitor's method for it.
     */
    Object accept(Object value, ValueVisitor visitor) {
        // The value must not be null for TEXT or VARCHAR, since toString is called on it. For the
        // other types, a value of the wrong Java type throws ClassCastException.
        switch (this) {
            case TEXT:
                return visitor.formatTextValue(value.toString());
            case VARCHAR:
                return visitor.formatLiteralValue(value.toString());
            case INTEGER:
                // Any Number is accepted. intValue narrows it, so a Long beyond the int range
                // loses its high bits.
                return visitor.formatIntegerValue(((Number) value).intValue());
            case BIGINT:
                return visitor.formatLongValue(((Number) value).longValue());
            case DOUBLE:
                return visitor.formatDoubleValue(((Number) value).doubleValue());
            case BOOLEAN:
                return visitor.formatBooleanValue((Boolean) value);
            case TIMESTAMP:
                // Any java.util.Date works here, including java.sql.Timestamp, which extends it.
                return visitor.formatDateValue((Date) value);
            case BLOB:
                return visitor.formatBlobValue((byte[]) value);
            default:
                // BINARY values go to the raw-bytes method; BLOB values go to formatBlobValue.
                return visitor.formatRawBytesValue((byte[]) value);
        }
    }
}
