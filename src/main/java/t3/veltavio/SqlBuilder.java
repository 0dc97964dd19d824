/*
 * Binds values into a statement template; withValues lets callers holding a raw List use bind.
 */
package t3.veltavio;

import java.util.List;

import t3.veltavio.tosql.SqlValue;

/**
 * A statement with placeholders, completed by the values for them, in placeholder order.
 */
public interface SqlBuilder {

    /**
     * Returns the statement with the given values in its placeholders.
     */
    SqlStatement bind(SqlValue... values);

    /**
     * Returns the statement with the given values ({@link SqlValue}s) in its placeholders.
     */
    default SqlStatement withValues(List values) {
        // Every element must be a SqlValue, or toArray throws ArrayStoreException. An empty list
        // binds no values.
        return bind((SqlValue[]) values.toArray(new SqlValue[0]));
    }
}
