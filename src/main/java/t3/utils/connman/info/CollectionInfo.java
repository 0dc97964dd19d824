/*
 * Carries a collection's name and its creation options document, both fixed at construction.
 * DataAccess fills options with an empty document when the server sends none.
 */
package t3.utils.connman.info;

import org.bson.BsonDocument;

/**
 * A collection or view as listCollections tells it: its name and the options it was created with
 * (capped size, validator, collation, time series, view source and pipeline...).
 */
public class CollectionInfo {

    public final String name;
    public final BsonDocument options;

    public CollectionInfo(String name, BsonDocument options) {
        this.name = name;
        this.options = options;
    }
}
