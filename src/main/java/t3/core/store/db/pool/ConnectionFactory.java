/*
 * Opens SQLite connections by database name, making sure the data folder exists first.
 * openWithTimeout runs open on another thread and waits a bounded time. It reports failures as
 * SQLException and closes a connection that arrives too late.
 */
package t3.core.store.db.pool;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Opens the embedded (SQLite) databases of the secure store. A database named NAME is the file NAME.db in
 * the user's data folder, ~/.eldanex, which is created when missing.
 */
public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static Connection open(final String databaseName) throws SQLException {
        // The folder sits under the user.home system property; e.g. the name store gives store.db
        // inside it.
        final Path folder = Paths.get(System.getProperty("user.home"), ".eldanex");
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            // Folder failures are reported as SQLException, so callers handle one exception type.
            throw new SQLException("Cannot create the data folder " + folder, e);
        }
        return DriverManager.getConnection("jdbc:sqlite:" + folder.resolve(databaseName + ".db"));
    }

    /**
     * Open the database, giving up after the timeout; a connection that opens later is closed.
     */
    public static Connection openWithTimeout(final String databaseName, final long timeout, final TimeUnit unit)
            throws SQLException, TimeoutException {
        // supplyAsync runs on the common fork-join pool; the checked SQLException is wrapped in
        // CompletionException to leave the lambda, and get reports it as the cause of an
        // ExecutionException.
        final CompletableFuture<Connection> future = CompletableFuture.supplyAsync(() -> {
            try {
                return open(databaseName);
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        });
        try {
            return future.get(timeout, unit);
        } catch (TimeoutException e) {
            // The future is not cancelled, so the open goes on; if it succeeds later its
            // connection is closed, and if it fails nothing runs.
            future.thenAccept(connection -> {
                try {
                    connection.close();
                } catch (SQLException ignored) {
                    // nothing more to do with a connection nobody uses
                }
            });
            throw e;
        } catch (ExecutionException e) {
            // Unwraps the original SQLException, or wraps any other cause, such as a runtime error
            // thrown by open.
            throw e.getCause() instanceof SQLException s ? s : new SQLException(e.getCause());
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new SQLException(e);
        }
    }
}
