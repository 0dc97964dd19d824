package t3.utils.importexport.pipeline.target;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.Codec;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertManyOptions;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentBase;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import t3.utils.connman.Connection;
import t3.utils.export.ExportOptions;

/**
 * A transfer target that writes into one collection of a connection, in batches. prepare() runs
 * the subclass's prepareCollection to set the collection up first.
 */
public abstract class TransferTaskBase implements TransferEndpoint {

    private static final int BATCH_SIZE = 1000;

    protected final Connection connection;
    protected final String database;
    protected final String collection;
    protected final ExportOptions exportOptions;

    private final List<RawBsonDocument> batch = new ArrayList<>();
    private long written;

    protected TransferTaskBase(Connection connection, String database, String collection, ExportOptions exportOptions) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.exportOptions = exportOptions;
    }

    /** Sets up the target collection before the first document is written. */
    protected abstract void prepareCollection();

    @Override
    public void prepare() {
        prepareCollection();
    }

    @Override
    public void write(DocumentNode2 document, ProgressListener listener) {
        MongoCollection<Document> target = target();
        Codec<Document> codec = target.getCodecRegistry().get(Document.class);
        RawBsonDocument raw = new RawBsonDocument(toDocument(document), codec);
        batch.add(raw);
        listener.onBytesWritten(raw.getByteBuffer().remaining());
        if (batch.size() >= BATCH_SIZE) {
            flush();
        }
    }

    @Override
    public void finish(ProgressListener listener) {
        flush();
    }

    /** Drops the documents not yet written; the connection belongs to the caller. */
    @Override
    public void close() {
        batch.clear();
    }

    @Override
    public String getResultMessage() {
        return written + (written == 1 ? " document" : " documents") + " written to " + database + "." + collection;
    }

    /** Drops the target collection. */
    protected void dropCollection() {
        target().drop();
    }

    protected void createCollection(CreateCollectionOptions options) {
        targetDatabase().createCollection(collection, options);
    }

    /**
     * Creates the source's indexes on the target, but not the _id index or a clustered index,
     * which the collection has from its creation.
     */
    protected void copyIndexesFrom(MongoCollection<Document> source) {
        List<Document> indexes = new ArrayList<>();
        for (Document index : source.listIndexes()) {
            if ("_id_".equals(index.getString("name")) || index.getBoolean("clustered", false)) {
                continue;
            }
            Document spec = new Document(index);
            spec.remove("v");
            spec.remove("ns");
            indexes.add(spec);
        }
        if (!indexes.isEmpty()) {
            targetDatabase().runCommand(new Document("createIndexes", collection).append("indexes", indexes));
        }
    }

    /** The clustered index the source collection was created with, or null when it has none. */
    protected ClusteredIndexOptions getClusteredIndexOptions(MongoCollection<Document> source) {
        MongoDatabase sourceDatabase = connection.getClient().getDatabase(source.getNamespace().getDatabaseName());
        Document info = sourceDatabase.listCollections()
                .filter(Filters.eq("name", source.getNamespace().getCollectionName())).first();
        Document clustered = info == null ? null : info.get("options", new Document()).get("clusteredIndex", Document.class);
        if (clustered == null) {
            return null;
        }
        ClusteredIndexOptions options = new ClusteredIndexOptions(clustered.get("key", Document.class),
                clustered.getBoolean("unique", true));
        if (clustered.getString("name") != null) {
            options.name(clustered.getString("name"));
        }
        return options;
    }

    private MongoDatabase targetDatabase() {
        return connection.getDatabase(database);
    }

    private MongoCollection<Document> target() {
        return targetDatabase().getCollection(collection);
    }

    /**
     * Writes the pending batch as it is, past any validator since the documents are copies, except
     * for an import, whose documents the collection's validator checks.
     */
    private void flush() {
        if (batch.isEmpty()) {
            return;
        }
        targetDatabase().getCollection(collection, RawBsonDocument.class)
                .insertMany(batch, new InsertManyOptions().bypassDocumentValidation(!(this instanceof CollectionImportTarget)));
        written += batch.size();
        batch.clear();
    }

    private static Document toDocument(DocumentBase node) {
        Document document = new Document();
        for (DocumentNode child : node.listChildren()) {
            document.append(child.getName(), toValue(child));
        }
        return document;
    }

    private static Object toValue(DocumentNode node) {
        if (node instanceof ArrayNode) {
            List<Object> values = new ArrayList<>();
            for (DocumentNode element : node.listChildren()) {
                values.add(toValue(element));
            }
            return values;
        }
        if (node instanceof DocumentBase) {
            return toDocument((DocumentBase) node);
        }
        return node.getValue();
    }
}
