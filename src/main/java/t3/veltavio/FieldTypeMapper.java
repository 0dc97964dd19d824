/*
 * Picks an import type for each column from its JDBC type code, limited to a set the caller
 * allows. SUPPORTED_TYPES is the full allowed set, kept in its listing order.
 */
package t3.veltavio;

import java.sql.Types;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.utils.document.FieldType;
import t3.veltavio.model.TableSchema;

/**
 * Maps a SQL column's JDBC type to the document field type it is imported as.
 */
public class FieldTypeMapper {

    /** The types a column may be imported as; UNDEFINED keeps the value read. */
    public static final Set<FieldType> SUPPORTED_TYPES = new LinkedHashSet<>(List.of(FieldType.UNDEFINED, FieldType.STRING,
            FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE));

    /**
     * Only static members are used, so no instances are made.
     */
    private FieldTypeMapper() {
    }

    /**
     * @return The type the column maps to, or UNDEFINED when that is not among the supported ones.
     */
    public static FieldType toFieldType(TableSchema.Column column, Set<FieldType> supported) {
        // Codes not listed here, such as Types.TIME or Types.BLOB, map to UNDEFINED.
        FieldType type = switch (column.sqlType()) {
            case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.CLOB -> FieldType.STRING;
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> FieldType.NUMBER_INT;
            case Types.BIGINT -> FieldType.NUMBER_LONG;
            case Types.FLOAT, Types.REAL, Types.DOUBLE -> FieldType.NUMBER;
            case Types.DECIMAL, Types.NUMERIC -> FieldType.NUMBER_DECIMAL;
            case Types.BIT, Types.BOOLEAN -> FieldType.BOOLEAN;
            case Types.DATE, Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> FieldType.DATE;
            default -> FieldType.UNDEFINED;
        };
        // A mapping outside the given set falls back to UNDEFINED. A SMALLINT column gives
        // NUMBER_INT, but if supported lacks NUMBER_INT the result is UNDEFINED, and an empty set
        // always gives UNDEFINED.
        return supported.contains(type) ? type : FieldType.UNDEFINED;
    }
}
