/*
 * Owns one JDBC connection and wraps each task in a transaction by turning auto-commit off while
 * the task runs. run adapts a result-less Action to call, and both methods lock this runner, so
 * tasks from different threads never overlap. DAOs fetch the same connection through
 * getConnection, so their statements join the transaction of the task they run in.
 */
package t3.core.store.session;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs store work on one database connection, each task in its own transaction: committed when the task
 * ends normally, rolled back when it throws. Tasks are run one at a time.
 */
public class SessionRunner {

    /** Work run in one transaction, without a result. */
    @FunctionalInterface
    public interface Action {
        void run() throws SQLException;
    }

    private final Connection connection;

    public SessionRunner(final Connection connection) {
        this.connection = connection;
    }

    /** The connection the tasks use. */
    public Connection getConnection() {
        return connection;
    }

    public synchronized void run(final Action action) throws SQLException {
        call(() -> {
            action.run();
            return null;
        });
    }

    public synchronized <T> T call(final SessionTask<T> task) throws SQLException {
        // Turning auto-commit off starts the transaction; the finally block turns it back on, so
        // statements run outside any task commit one by one.
        connection.setAutoCommit(false);
        try {
            final T result = task.call();
            connection.commit();
            return result;
        } catch (Throwable e) {
            connection.rollback();
            throw e;
        } finally {
            connection.setAutoCommit(true);
        }
    }

    /**
     * @throws SQLException when the connection is closed or no longer usable
     */
    public void checkConnection() throws SQLException {
        // isValid waits at most 5 seconds for its check.
        if (!connection.isValid(5)) {
            throw new SQLException("The store connection is closed");
        }
    }
}
