/*
 * Supplies documents from a database collection. A source built from a ConnectionProvider connects
 * lazily in start, while one built from a Connection attaches to the collection during
 * construction. In both cases the collection is told about the connection and, when statistics are
 * requested, gets a batch size estimated from collection statistics. SourceCursorReader reads
 * through collection, and close closes the collection and releases a connection that was obtained
 * from the provider.
 */
package t3.utils.docsource;

import com.mongodb.MongoException;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.MongoClient;

import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.CollectionStatistics;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.query.command.CollectionAccess;
import t3.utils.transfer.source.ExportException;
import t3.utils.transfer.stats.StatisticsUtil;

public final class DatabaseDocumentSource implements DocumentSource{

    private ConnectionProvider provider;
    /**
     * True only when connect obtained the connection from provider, so close releases only
     * connections this object acquired itself.
     */
    private boolean connectedHere = false;
    public Connection connection;
    public final CollectionAccess collection;

    /**
     * When set, finish calls collection.drop.
     */
    private final boolean closeOnFinish;
    private boolean computeStatistics;

    private boolean finished = false;

    public DatabaseDocumentSource(ConnectionProvider connection, CollectionAccess collection, boolean closeOnFinish, boolean computeStatistics) {

        this.collection = collection;
        this.closeOnFinish = closeOnFinish;
        this.provider = connection;
        this.computeStatistics = computeStatistics;
    }

    public DatabaseDocumentSource(Connection connection, CollectionAccess collection, boolean closeOnFinish, boolean computeStatistics) {
        collection.setConnection(connection);
        this.connection = connection;
        this.collection = collection;
        this.closeOnFinish = closeOnFinish;
        this.computeStatistics = computeStatistics;

        this.collection.onConnected(this.connection);
        if(this.computeStatistics) {
            this.collection.setBatchSize(estimateBatchSize());
        }
    }

    @Override
    public void start(Consumer callback) {
        connect();
    }

    private void connect() {
        try {
            if(connection == null) {
                this.connection = provider.getConnection();
                connectedHere = true;
                if(connection == null){
                    throw new ConnectionException("Connection not available.");
                }
                this.collection.onConnected(connection);
                if(this.computeStatistics) {
                    this.collection.setBatchSize(estimateBatchSize());
                }
            }
        } catch (MongoSocketException mse) {
            throw new ExportException("Connection error to source database!", mse);
        } catch (MongoException me) {
            throw new ExportException("source database error!", me);
        } catch (IllegalStateException ise) {
            throw new ExportException("Connection to source database was closed!", ise);
        } catch (ConnectionException ce){
            throw new ExportException("Couldn't connect to source!", ce);
        } catch (Exception e) {
            Logger.error(e, "An error occurred while connecting to target database");
            throw new ExportException("An error occurred while connecting to target database", e);
        }
    }

    public MongoClient getClient() {
        return connection.getClient();
    }

    final void finish() {
        // Does its work only once, even though SourceCursorReader calls it on every hasNext.
        if(finished)
            return;
        finished = true;

        if(closeOnFinish) {
            collection.drop();
        }
    }

    /**
     * Fetches statistics for this collection through the connection and turns them into a document
     * count for each batch.
     */
    private int estimateBatchSize() {
        Pair data = connection.getStatistics().fetchStatistics(collection.getDatabaseName(), collection.getCollectionName(), 3000);
        return calculateBatchSize(collection.getDatabaseName(), collection.getCollectionName(), data);
    }

    /**
     * Returns 0 when no statistics can be extracted, and averageSize must be non-zero because it
     * divides an int. Example: with an average size of 1000 bytes and throughputKb returning 500,
     * speed is 512000 / 1000 = 512 documents per second. That gives 512 * 30 = 15360, which is
     * below the cap of 16000000 / 1000 = 16000, so the result is 15360.
     */
    public static int calculateBatchSize(String dbName, String collectionName, Pair data) {
        CollectionStatistics ds = StatisticsUtil.extract(data);
        if (ds == null) {
            return 0;
        }
        long n = (Long) ds.count;
        int avgSize = (Integer) ds.averageSize;
        int storageSizeKb = (Integer) ds.storageSize;
        Logger.debug(String.format("statistics for %s.%s: total document count = %d, average document size = %d", dbName, collectionName, n, avgSize));

        // estimated documents fetched per second
        double speed = (double) (1024 * StatisticsUtil.throughputKb(storageSizeKb)) / avgSize;

        // about 30 seconds worth of documents, capped at 16000000 bytes, at least one
        int fetchSize = (int) Math.max(Math.min((long) Math.floor(speed * 30.0), 16000000 / avgSize), 1L);

        Logger.debug(String.format("by our estimate, %d document(s) = %d byte(s) will take %.03f second(s) to fetch", fetchSize, fetchSize * avgSize, fetchSize / speed));
        return fetchSize;
    }

    @Override
    public String getDisplayString() {
        // Provider info takes precedence over connection info; the result reads
        // database.collection, followed by @ and the connection name when info is available.
        ConnectionInfo info = null;
        if(provider != null) { info = provider.getInfo(); }
        else if(connection != null) { info = connection.getInfo(); }
        String cname = collection.getDatabaseName() + "." + collection.getCollectionName();
        if(info != null) {
            cname += "@" + info.getName();
        }
        return cname;
    }

    @Override
    public long count() {
        // When counting fails with MongoExecutionTimeoutException, the error is logged at debug
        // level and -2 is returned instead.
        try {
            return collection.count(5000L);
        }
        catch (MongoExecutionTimeoutException e){
            Logger.debug(e);
            return -2L;
        }
    }

    @Override
    public void close() {
        collection.close();
        if (connectedHere && provider != null) {
            provider.release();
        }
    }

    @Override
    public DocumentReader createReader() {
        return new SourceCursorReader(this);
    }


}
