/*
 * Sends collStats through the connection's database handle and turns any failure into a returned
 * value, so callers branch on which half of the pair is null.
 */
package t3.utils.connman;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * Reads a collection's storage statistics (collStats) from the connection's server.
 */
public class CollectionStatsReader {
    private final Connection connection;

    public CollectionStatsReader(Connection connection) {
        this.connection = connection;
    }

    /**
     * Runs collStats, letting the server spend at most timeoutMs on it. Gives the answer and a
     * null error, or a null answer and the error (a timeout, a view, no rights...).
     */
    public Pair<Document, Exception> fetchStatistics(String database, String collection, long timeoutMs) {
        try {
            // maxTimeMS makes the server stop the command after timeoutMs. Before connect,
            // getDatabase fails on the missing client, and that failure is returned too.
            Document answer = connection.getDatabase(database)
                    .runCommand(new Document("collStats", collection).append("maxTimeMS", timeoutMs));
            return new Pair<>(answer, null);
        } catch (Exception e) {
            Logger.debug(e, "No statistics for " + database + "." + collection);
            return new Pair<>(null, e);
        }
    }
}
