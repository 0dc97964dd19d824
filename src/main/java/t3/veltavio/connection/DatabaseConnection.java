/*
 * Wraps one JDBC connection together with the connector it came from, turning every SQLException
 * into an unchecked DatabaseException. executeBatch groups consecutive statements with identical
 * parameter SQL into one prepared JDBC batch. openCursor hands its PreparedStatement to a
 * ResultCursor instead of closing it, and both bind each SqlValue with a JDBC type taken from its
 * value type.
 */
package t3.veltavio.connection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.veltavio.oracle.BaseSqlDialect;
import t3.veltavio.DatabaseException;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.connector.SqlConnector;
import t3.veltavio.tosql.SqlValue;

/**
 * An open JDBC connection of a {@link SqlConnector}. Statements run as prepared statements with
 * their values as parameters; runs of the same statement go in one JDBC batch.
 */
public class DatabaseConnection {

    private final SqlConnector connector;
    private final Connection connection;

    public DatabaseConnection(SqlConnector connector, Connection connection) {
        this.connector = connector;
        this.connection = connection;
    }

    public SqlConnector getConnector() {
        return connector;
    }

    /** Sets the schema the statements work in; null keeps the connection's own. */
    public void setSchema(String schema) {
        if (schema != null) {
            run(() -> connection.setSchema(schema));
        }
    }

    public void setAutoCommit(boolean autoCommit) {
        run(() -> connection.setAutoCommit(autoCommit));
    }

    public void commit() {
        run(connection::commit);
    }

    public DatabaseMetaData getMetaData() {
        try {
            return connection.getMetaData();
        } catch (SQLException ex) {
            throw new DatabaseException(ex.getMessage(), ex);
        }
    }

    /** Runs the statements in order; answers the rows they changed. */
    public long executeBatch(List statements) {
        long rows = 0;
        PreparedStatement open = null;
        String openSql = null;
        try {
            for (SqlStatement statement : (List<SqlStatement>) statements) {
                // one trailing ';' ends the text (a PL/SQL block keeps its own)
                String sql = statement.toParameterSql().strip().replaceAll(";$", "");
                // A batch holds only one SQL text, so a change of text flushes the open batch and
                // prepares the next. Statements A, A, B, A run as three batches: [A, A], [B], [A].
                if (!sql.equals(openSql)) {
                    rows += flush(open);
                    open = connection.prepareStatement(sql);
                    openSql = sql;
                }
                List<SqlValue> values = statement.getParameters();
                for (int i = 0; i < values.size(); i++) {
                    // JDBC numbers parameters from 1, hence i + 1.
                    bind(open, i + 1, values.get(i));
                }
                // Values are rebound for every statement, since addBatch keeps a copy of each
                // row's values.
                open.addBatch();
            }
            // The last open batch is flushed here, so it runs even though no change of text
            // followed it.
            return rows + flush(open);
        } catch (SQLException ex) {
            // The message ends with the SQL text last prepared, when there is one.
            throw new DatabaseException(ex.getMessage() + (openSql == null ? "" : "\n" + openSql), ex);
        }
    }

    private static long flush(PreparedStatement statement) throws SQLException {
        if (statement == null) {
            return 0;
        }
        // The try-with-resources closes the prepared statement once its batch has run, even if it
        // fails.
        try (statement) {
            long rows = 0;
            for (int count : statement.executeBatch()) {
                // Negative counts, such as Statement.SUCCESS_NO_INFO (-2), add nothing: counts 3,
                // -2 and 1 give 4.
                rows += Math.max(count, 0);
            }
            return rows;
        }
    }

    private static void bind(PreparedStatement statement, int index, SqlValue value) throws SQLException {
        int type;
        switch (value.getType()) {
            case INTEGER:
                type = Types.INTEGER;
                break;
            case BIGINT:
                type = Types.BIGINT;
                break;
            case DOUBLE:
                type = Types.DOUBLE;
                break;
            case BOOLEAN:
                type = Types.BOOLEAN;
                break;
            case TIMESTAMP:
                type = Types.TIMESTAMP;
                break;
            case BLOB:
            case BINARY:
                type = Types.BINARY;
                break;
            default:
                // Any other value type, such as text, is bound as VARCHAR, and BLOB and BINARY
                // share BINARY.
                type = Types.VARCHAR;
        }
        Object object = value.getValue();
        if (object == null) {
            // A null still needs a type so the driver knows the parameter's SQL type.
            statement.setNull(index, type);
        } else {
            // A java.util.Date is passed as a Timestamp, which keeps the time of day for the
            // TIMESTAMP binding.
            statement.setObject(index, object instanceof Date ? new Timestamp(((Date) object).getTime()) : object, type);
        }
    }

    /** A new statement builder of the connection's dialect. */
    public BaseSqlDialect createStatementBuilder() {
        return connector.getDialect().createStatementBuilder();
    }

    /** The format the connection's statements and values are written in. */
    public SqlFormat getSettings() {
        // The connector's dialect is a SqlFormat, so this returns the format rather than a
        // builder.
        return connector.getDialect();
    }

    /** Runs the query; its rows are fetched fetchSize at a time. */
    public ResultCursor openCursor(String sql, int fetchSize) {
        // The lambda makes the text a SqlStatement with no parameters.
        return openCursor(() -> sql, fetchSize);
    }

    /** Runs the query with its values as parameters; its rows are fetched fetchSize at a time. */
    public ResultCursor openCursor(SqlStatement query, int fetchSize) {
        String sql = query.toParameterSql().strip().replaceAll(";$", "");
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setFetchSize(fetchSize);
            List<SqlValue> values = query.getParameters();
            for (int i = 0; i < values.size(); i++) {
                bind(statement, i + 1, values.get(i));
            }
            // The statement stays open here; the cursor takes it over.
            return new ResultCursor(statement);
        } catch (SQLException ex) {
            throw new DatabaseException(ex.getMessage() + "\n" + sql, ex);
        }
    }

    /** Closes the connection. */
    public void close() {
        try {
            connection.close();
        } catch (SQLException ex) {
            // A close failure is logged and not thrown.
            Logger.error(ex, "Could not close the SQL connection");
        }
    }

    private void run(SqlAction action) {
        try {
            action.run();
        } catch (SQLException ex) {
            throw new DatabaseException(ex.getMessage(), ex);
        }
    }

    /** A JDBC call. */
    private interface SqlAction {
        void run() throws SQLException;
    }
}
