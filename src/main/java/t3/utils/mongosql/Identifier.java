package t3.utils.mongosql;

/**
 * represents a column or field
 */
public class Identifier extends Expression {

    /**
     * The name is stored unquoted, so comparisons use the bare text.
     */
    protected Identifier(String name) {
        super(unquote(name));
    }

    /**
     * @return the fully qualified column name, e.g. "some.nested.field"
     */
    public String columnName() {
        return (String) getValue();
    }

    /**
     * Splits at the first dot. For "t.a.b" the table is "t". With no dot the table is the empty
     * string.
     */
    public String tableName() {
        int dotIdx = columnName().indexOf('.');
        return dotIdx >= 0? columnName().substring(0, dotIdx) : "";
    }

    /**
     * Splits at the first dot. For "t.a.b" the field is "a.b". With no dot it is the whole name.
     */
    public String getFieldName() {
        int dotIdx = columnName().indexOf('.');
        return dotIdx >= 0? columnName().substring(dotIdx + 1) : columnName();
    }

    @Override
    public String toString() {
        return String.format("%s (IDENTIFIER)", quoteString(columnName()));
    }


    /**
     * When created from token, strip the backticks at each end.
     * Convert all double occurrence of backticks to singles.
     * Square brackets at each end are stripped as well.
     */
    public static String unquote(String s) {
        // For example, "`a``b`" becomes "a`b". Bracketed names only lose the outer brackets, with
        // no inner unescaping.
        if (isQuoted(s, "``")) {
            return s.substring(1, s.length() - 1)
                    .replaceAll("``", "`");
        }
        if (isQuoted(s, "[]")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * Quote a string value by doubling up quotes and adding quotes to both ends
     *
     * @param value any string value
     * @return quoted string value
     */
    public static String quoteString(final String value) {
        // For example, a"b becomes "a""b".
        return String.format("\"%s\"", value.replace("\"", "\"\""));
    }

    @Override
    public void accept(ExpressionVisitor2 visitor) {
        visitor.visit(this);
    }

    /**
     * true if s starts with the first and ends with the second character of quotes
     */
    private static boolean isQuoted(String s, String quotes) {
        return s.startsWith(quotes.substring(0,1)) && s.endsWith(quotes.substring(1,2));
    }

    /**
     * Here "this" is the qualifier. For example, this "t" with id "t.x" gives true, and with id
     * "tx" gives false.
     */
    public boolean isQualifiedBy(Identifier id) {
        return id.columnName().startsWith(this.columnName() + ".");
    }
}
