/*
 * Names a collection on a connection and gives the documents to export from it. Subclasses
 * override documents() to narrow what is read and supportsAllFormats to limit the formats.
 * connectionOf lets them turn a connection id back into an open connection. create turns a saved
 * map back into an ExportSource by passing it to ScriptSource.fromMap.
 */
package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * A collection (or view) to export: its connection, database and name. Subclasses export a
 * query's result or given documents of it.
 */
public class ExportItem {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;

    public ExportItem(Connection connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Reads a source of a script job written by its toMap, as the given type of source.
     */
    public static ExportSource create(ScriptSourceType type, Map map) {
        return ScriptSource.fromMap(type, map);
    }

    /** The documents the export writes: here the whole collection; each read runs anew. */
    public Iterable<Document> documents() {
        return connection.getDatabase(databaseName).getCollection(collectionName).find();
    }

    /** Whether every export format can write the item. */
    public boolean supportsAllFormats() {
        // Always true here; a subclass that some formats cannot write overrides it.
        return true;
    }

    /** The open connection of that id, or null when none is open. */
    protected static Connection connectionOf(UUID id) {
        return ConnectionManager.getInstance().getConnections().stream().filter(c -> c.getId().equals(id))
                .findFirst().orElse(null);
    }

    /** "database.collection (connection)", as the export dialogs list it. */
    @Override
    public String toString() {
        // A null connection shows as "null", because string concatenation prints it that way.
        return databaseName + "." + collectionName + " (" + connection + ")";
    }
}
