/*
 * Result-giving work that SessionRunner.call runs inside one transaction.
 */
package t3.core.store.session;

import java.sql.SQLException;

/**
 * Work run by a {@link SessionRunner} in one transaction, giving a result.
 *
 * @param <T> the result type
 */
@FunctionalInterface
public interface SessionTask<T> {
    T call() throws SQLException;
}
