/*
 * As a functional interface, a lambda returning text forms a whole statement with no parameters.
 * Statements with values override both defaults together.
 */
package t3.veltavio;

import java.util.List;

import t3.veltavio.tosql.SqlValue;

/**
 * One SQL statement (or script part) of a dialect, rendered as text when it is read.
 */
@FunctionalInterface
public interface SqlStatement {

    /**
     * Returns the statement's SQL text.
     */
    String toSqlString();

    /** Returns the statement's SQL with a {@code ?} for each of {@link #getParameters()}. */
    default String toParameterSql() {
        return toSqlString();
    }

    /** Returns the values of the statement's parameters, in order. */
    default List<SqlValue> getParameters() {
        return List.of();
    }
}
