/*
 * Bundles where a schema analysis reads from: a connection, the database and collection names, and
 * the filter passed to count and find.
 */
package t3.app;

import org.bson.Document;

import t3.utils.connman.Connection;

/**
 * The source of a schema analysis: a collection of an open connection, with the query that picks
 * the documents to analyse.
 */
public class ContextItem {
    private final Connection connection;
    private final String database;
    private final String collection;
    private final Document query;

    public ContextItem(Connection connection, String database, String collection, Document query) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        // A null query becomes an empty Document, so getQuery never returns null and an empty
        // filter picks every document.
        this.query = query == null ? new Document() : query;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public Document getQuery() {
        return query;
    }
}
