/*
 * Visitor that turns each value kind into MySQL literal text. Strings go through the dialect's
 * quoting, booleans become 1 or 0, both byte kinds become hex literals, dates become quoted
 * timestamps, and numbers use their toString.
 */
package app.veltavio.oracle;

import java.util.Date;

import t3.veltavio.tosql.ValueVisitor;

/**
 * Renders values as MySQL literals: quoted strings, 1/0, hex binaries and UTC timestamps.
 */
class DialectValueFormatter implements ValueVisitor {

    private final MysqlDialect dialect;

    DialectValueFormatter(MysqlDialect dialect) {
        this.dialect = dialect;
    }

    @Override
    public Object formatTextValue(String value) {
        // Text values and literal values are quoted the same way.
        return dialect.quoteString(value);
    }

    @Override
    public Object formatLiteralValue(String value) {
        return dialect.quoteString(value);
    }

    @Override
    public Object formatBooleanValue(Boolean value) {
        return value ? "1" : "0";
    }

    @Override
    public Object formatBlobValue(byte[] value) {
        // Blob values and raw byte values share one hex form.
        return dialect.hexLiteral(value);
    }

    @Override
    public Object formatRawBytesValue(byte[] value) {
        return dialect.hexLiteral(value);
    }

    @Override
    public Object formatDateValue(Date value) {
        // formatTimestamp gives only the text, so the single quotes are added here.
        return "'" + MysqlDialect.formatTimestamp(value) + "'";
    }

    @Override
    public Object formatDoubleValue(Double value) {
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
