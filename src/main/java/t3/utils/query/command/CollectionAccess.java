/*
 * Holds a query's connection and, through the base class, its database and collection names, and
 * drives a run cycle: open binds the connection, closes any old cursor, calls onPrepare, lets
 * executeQuery hand results to setResultIterable, applies the batch size and opens a cursor.
 * hasNext and nextDocument open lazily on the bound connection, close releases the cursor, and
 * drop also forgets the results. Subclasses supply the query itself, its count, its plan and the
 * server check.
 */
package t3.utils.query.command;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.plan.ExplainVerbosity;
import t3.utils.plan.QueryPlan;

/**
 * A query on one collection of a connection that can be run and read like a cursor: open runs
 * the query, hasNext and nextDocument read its results, close ends the cursor. Subclasses say how
 * the query runs, counts and explains itself.
 */
public abstract class CollectionAccess extends QueryBase {

    private Connection connection;
    private String displayName;
    /**
     * Set only by executeQuery through setResultIterable; open reads it right afterwards, so
     * executeQuery must have set it by then.
     */
    private MongoIterable<Document> resultIterable;
    /**
     * Null whenever no cursor is open; hasNext and nextDocument take null as the sign to run the
     * query.
     */
    private MongoCursor<Document> cursor;
    /**
     * 0 leaves the batch size to the driver.
     */
    private int batchSize;

    protected CollectionAccess(Connection connection, String database, String collection, CommandList commands) {
        super(database, collection, commands);
        this.connection = connection;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Connection getConnection() {
        return connection;
    }

    public Connection connection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Moves the query to another connection, closing a cursor still open on the previous one.
     */
    public void useConnection(Connection connection) {
        // Compared by identity: passing the same connection object keeps an open cursor, while an
        // equal but distinct object closes it.
        if (connection != this.connection) {
            close();
            this.connection = connection;
        }
    }

    /**
     * Binds the query to a connection that has just been made and checks that its server can run
     * the query.
     */
    public void onConnected(Connection connection) {
        setConnection(connection);
        // Bound before the check, so the query keeps the new connection even when the check
        // throws.
        validateServerVersion(connection);
    }

    public void setDatabase(String database) {
        // Changes only the database, keeping the current collection name.
        setNames(database, getCollection());
    }

    public void setCollection(String collection) {
        setNames(getDatabase(), collection);
    }

    public String getDatabaseName() {
        return getDatabase();
    }

    public String databaseName() {
        return getDatabase();
    }

    public String getCollectionName() {
        return getCollection();
    }

    public String collectionName() {
        return getCollection();
    }

    public MongoDatabase getMongoDatabase() {
        return connection.getDatabase(getDatabase());
    }

    public MongoCollection<Document> getMongoCollection() {
        return getMongoDatabase().getCollection(getCollection());
    }

    /**
     * Sets how many documents each fetch of the cursor brings; applies from the next open.
     */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Called by executeQuery with the results of the query; open reads them.
     */
    protected void setResultIterable(MongoIterable<Document> resultIterable) {
        this.resultIterable = resultIterable;
    }

    /**
     * Runs the query on the connection, from scratch, and opens a cursor on its results.
     */
    public void open(Connection connection) {
        useConnection(connection);
        // Also closes when the connection was unchanged, so each open starts a fresh cursor
        // instead of resuming the old one.
        close();
        // onPrepare runs before executeQuery, so a subclass can throw on bad input before anything
        // is sent to the server.
        onPrepare();
        executeQuery();
        // Applied after executeQuery because the iterable only exists from then on; a size of 0 or
        // less keeps the driver's choice.
        if (batchSize > 0) {
            resultIterable.batchSize(batchSize);
        }
        cursor = resultIterable.iterator();
    }

    /**
     * Opens the cursor on the bound connection first if none is open.
     */
    public boolean hasNext() {
        if (cursor == null) {
            open(connection);
        }
        return cursor.hasNext();
    }

    public Document nextDocument() {
        if (cursor == null) {
            open(connection);
        }
        return cursor.next();
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
            // Cleared so that the next hasNext or nextDocument runs the query again instead of
            // reading a closed cursor.
            cursor = null;
        }
    }

    /**
     * Closes the cursor and forgets the results, so the next read runs the query again. The
     * collection itself is not touched.
     */
    public void drop() {
        close();
        resultIterable = null;
    }

    /**
     * A copy of this query with its own command list and no cursor or results. Unlike copy() and
     * clone(), which subclasses may route here, this never calls an overridable copy method.
     */
    public CollectionAccess copyAsBase() throws CloneNotSupportedException {
        // Cursor and results are cleared on the copy, so it never reads or closes the original's
        // open cursor.
        CollectionAccess copy = (CollectionAccess) super.copy();
        copy.resultIterable = null;
        copy.cursor = null;
        return copy;
    }

    /**
     * Runs before each execution of the query.
     */
    public abstract void onPrepare();

    /**
     * Runs the query and hands its results to setResultIterable.
     */
    protected abstract void executeQuery();

    public abstract QueryPlan explain(ExplainVerbosity explainVerbosity);

    /**
     * The number of documents the query yields, giving up after the time limit (0 for none).
     */
    public abstract long count(long timeLimitMs) throws MongoExecutionTimeoutException;

    /**
     * A short text that tells the kind of query.
     */
    public abstract String getDescription();

    /**
     * Throws when the server of the connection is too old to run the query.
     */
    public abstract void validateServerVersion(Connection connection);
}
