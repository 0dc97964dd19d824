/*
 * Stateless singleton that runs listCollections and listIndexes through the database handle a
 * Connection gives, and turns the replies into lists.
 */
package t3.utils.connman.metadata;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.connman.info.CollectionInfo;

/**
 * Reads what a server holds: the collections of a database and the indexes of a collection.
 */
public final class DataAccess {

    private static final DataAccess INSTANCE = new DataAccess();

    private DataAccess() {
    }

    public static DataAccess getInstance() {
        return INSTANCE;
    }

    /** The collections and views of the database, with their options. */
    public List<CollectionInfo> listCollections(Connection connection, String database) {
        List<CollectionInfo> infos = new ArrayList<>();
        // Each reply is read as a BsonDocument. A missing name throws, while a missing options
        // field becomes an empty document, so callers never see null options.
        for (BsonDocument info : connection.getDatabase(database).listCollections(BsonDocument.class)) {
            infos.add(new CollectionInfo(info.getString("name").getValue(),
                    info.getDocument("options", new BsonDocument())));
        }
        return infos;
    }

    /** The index definitions of the collection, as listIndexes gives them. */
    public List<Document> listIndexes(Connection connection, String database, String collection) {
        // into copies every index document into a new list, draining the cursor before returning.
        return connection.getDatabase(database).getCollection(collection).listIndexes().into(new ArrayList<>());
    }
}
