/*
 * Renders Java values as Oracle SQL literals for one column type, acting as the ValueVisitor that
 * a value dispatches to. Each overriding format...Value method forwards to its plain counterpart,
 * which relies on the owning OracleDialect for quoting, hex encoding and timestamps. typeName
 * matters only for text and literals, where CLOB selects quoteLongString instead of quoteString.
 */
package app.veltavio.oracle;

import java.util.Date;

import t3.veltavio.tosql.ValueVisitor;

class OracleValueFormatter implements ValueVisitor {
	final String typeName;
	final OracleDialect dialect;

	OracleValueFormatter(OracleDialect dialect, String typeName) {
		this.dialect = dialect;
		this.typeName = typeName;
	}

	public String formatText(String value) {
		if (typeName.equals("CLOB")) {
			return dialect.quoteLongString(value);
		} else {
			return dialect.quoteString(value);
		}
	}

	/**
	 * A null Boolean yields null rather than a literal; true and false become 1 and 0.
	 */
	public String formatBoolean(Boolean value) {
		if (value == null)
			return null;
		return value ? "1" : "0";
	}

	/**
	 * Non-empty data is wrapped as HEXTORAW over the dialect's hex literal; an empty array becomes
	 * EMPTY_BLOB().
	 */
	public String formatBlob(byte[] value) {
		if (value.length > 0) {
			return String.format("HEXTORAW(%s)", dialect.hexLiteral(value));
		} else {
			return "EMPTY_BLOB()";
		}
	}

	public String formatRawBytes(byte[] value) {
		return dialect.hexLiteral(value);
	}

	public String formatDate(Date value) {
		return OracleDialect.timestampLiteral(value);
	}

	/**
	 * Double.toString is placed inside quotes, e.g. 1.5 gives TO_BINARY_DOUBLE('1.5').
	 */
	public String formatDouble(Double value) {
		return "TO_BINARY_DOUBLE('" + value + "')";
	}

	public String formatInteger(Integer value) {
		return "" + value;
	}

	public String formatLiteral(String value) {
		if (typeName.equals("CLOB")) {
			return dialect.quoteLongString(value);
		} else {
			return dialect.quoteString(value);
		}
	}

	public String formatLong(Long value) {
		return "" + value;
	}

	@Override
	public Object formatLongValue(Long value) {
		return formatLong(value);
	}

	@Override
	public Object formatLiteralValue(String value) {
		return formatLiteral(value);
	}

	@Override
	public Object formatIntegerValue(Integer value) {
		return formatInteger(value);
	}

	@Override
	public Object formatDoubleValue(Double value) {
		return formatDouble(value);
	}

	@Override
	public Object formatDateValue(Date value) {
		return formatDate(value);
	}

	@Override
	public Object formatRawBytesValue(byte[] value) {
		return formatRawBytes(value);
	}

	@Override
	public Object formatBlobValue(byte[] value) {
		return formatBlob(value);
	}

	@Override
	public Object formatBooleanValue(Boolean value) {
		return formatBoolean(value);
	}

	@Override
	public Object formatTextValue(String value) {
		return formatText(value);
	}
}
