/*
 * Builds a document from a SQL row in two steps. toValue first turns each column value into a
 * BSON-ready Java value, and then the shared IdFormatter converts it when its spec names a
 * concrete type. Fields are appended in spec order, and a later spec with the same name replaces
 * the earlier value. DocumentConverter wraps the finished Document into the node returned.
 */
package t3.veltavio;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;

import app.utils.document.DocumentNode2;
import app.utils.document.FieldType;
import t3.utils.export.errors.ExportFormatException;
import t3.utils.export.errors.ExportIoException;
import t3.utils.transfer.DocumentConverter;
import t3.utils.transfer.IdFormatter;
import t3.veltavio.options.ColumnSpec;
import t3.veltavio.record.SqlRecord;

/**
 * Turns a row read from a SQL database into a document: each field the value of the column its
 * spec labels, as a MongoDB value (numbers, text, dates as dates, decimals as Decimal128, binary
 * data as Binary), converted to the spec's type unless that is UNKNOWN or UNDEFINED; a SQL NULL is
 * a null field.
 */
public class NoSqlAdapter {

    private static final IdFormatter CONVERTER = new IdFormatter();

    /**
     * Used only to name the database format in the error for a value that cannot be mapped.
     */
    private final SqlFormat format;

    public NoSqlAdapter(SqlFormat format) {
        this.format = format;
    }

    public DocumentNode2 convert(SqlRecord record, ReadOptions options, List specs)
            throws ExportIoException, ExportFormatException {
        Document document = new Document();
        for (ColumnSpec spec : (List<ColumnSpec>) specs) {
            // The record is read by the spec's label, while the field is named by the spec's name.
            Object value = toValue(record.get(spec.getLabel()), spec.getLabel());
            FieldType type = spec.getType();
            Object typed = type == FieldType.UNKNOWN || type == FieldType.UNDEFINED
                    ? value : CONVERTER.convert(DocumentConverter.typeOf(value), value, type);
            document.append(spec.getName(), typed);
        }
        return DocumentConverter.convert(document);
    }

    private Object toValue(Object value, String column) throws ExportIoException, ExportFormatException {
        try {
            if (value == null || value instanceof String || value instanceof Integer || value instanceof Long
                    || value instanceof Double || value instanceof Boolean || value instanceof UUID) {
                return value;
            } else if (value instanceof Short || value instanceof Byte) {
                // Widened to Integer, since BSON has no smaller integer type.
                return ((Number) value).intValue();
            } else if (value instanceof Float) {
                return ((Float) value).doubleValue();
            } else if (value instanceof BigDecimal) {
                return new Decimal128((BigDecimal) value);
            } else if (value instanceof BigInteger) {
                return new Decimal128(new BigDecimal((BigInteger) value));
            } else if (value instanceof Date) {
                // Copies into a plain Date, dropping any subclass such as java.sql.Timestamp along
                // with its sub-millisecond part.
                return new Date(((Date) value).getTime());
            } else if (value instanceof LocalDateTime) {
                // Local values carry no zone and are read as UTC, so a LocalDate becomes midnight
                // UTC of that day.
                return Date.from(((LocalDateTime) value).toInstant(ZoneOffset.UTC));
            } else if (value instanceof LocalDate) {
                return Date.from(((LocalDate) value).atStartOfDay().toInstant(ZoneOffset.UTC));
            } else if (value instanceof byte[]) {
                return new Binary((byte[]) value);
            } else if (value instanceof Clob) {
                // JDBC large-object positions start at 1, so this reads the whole value.
                return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
            } else if (value instanceof Blob) {
                return new Binary(((Blob) value).getBytes(1, (int) ((Blob) value).length()));
            }
        } catch (SQLException | NumberFormatException ex) {
            // Read failures, including any NumberFormatException from the conversions, are
            // reported as I/O errors that name the column.
            throw new ExportIoException("Could not read the column " + column + ": " + ex.getMessage(), ex);
        }
        // Reached only for a type no branch handles, and value is never null here, since null
        // returns early.
        throw new ExportFormatException("The column " + column + " holds a " + value.getClass().getName()
                + " value of " + format + ", which has no MongoDB type.", null);
    }
}
