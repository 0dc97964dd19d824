package app.veltavio.oracle;

import java.util.List;

import t3.veltavio.SqlBuilder;
import t3.veltavio.SqlStatement;
import t3.veltavio.tosql.SqlValue;

/**
 * Collects a dialect's statement text with its placeholders; bound values are its parameters, and its
 * text has them as the dialect's literals, typed by the native types the dialect collected for the table (or by the
 * value's own type).
 */
class SqlWriter implements SqlBuilder {

    /** The mark of a placeholder in the text. */
    final String placeholder = "\u0001";

    private final BaseSqlDialect dialect;
    private final StringBuilder text = new StringBuilder();
    private String tableName;

    SqlWriter(BaseSqlDialect dialect) {
        this.dialect = dialect;
    }

    void append(String sql) {
        text.append(sql);
    }

    void appendPlaceholder() {
        text.append(placeholder);
    }

    void appendParameter() {
        text.append(placeholder);
    }

    /** Names the table whose collected value types type the bound values. */
    void setTableName(String tableName) {
        this.tableName = tableName;
    }

    SqlStatement toStatement() {
        String sql = text.toString();
        return () -> sql;
    }

    @Override
    public SqlStatement bind(SqlValue... values) {
        String sql = text.toString();
        // the value types collected last for the table are those of this statement's columns
        List types = tableName == null ? null : dialect.getValueTypes(tableName);
        int offset = types == null ? 0 : types.size() - values.length;
        return new SqlStatement() {
            @Override
            public String toSqlString() {
                StringBuilder out = new StringBuilder();
                int i = 0;
                for (String part : sql.split(placeholder, -1)) {
                    if (i > 0) {
                        SqlValue value = values[i - 1];
                        String type = types != null && offset >= 0 ? (String) types.get(offset + i - 1)
                                : dialect.nativeType(value.getType(), null);
                        out.append(dialect.valueToSql(value, type));
                    }
                    out.append(part);
                    i++;
                }
                return out.toString();
            }

            @Override
            public String toParameterSql() {
                return sql.replace(placeholder, "?");
            }

            @Override
            public List<SqlValue> getParameters() {
                return List.of(values);
            }
        };
    }
}
