/*
 * Wraps a collection so each write can be recorded. Writes that change existing documents first
 * read the matched documents, then write, and only then pass the old documents, with fresh reads
 * where needed, to ChangeHistory. Inserts record the given documents. With recording off, no extra
 * reads happen and the history is untouched.
 */
package t3.core.history;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import app.secure.store.StoreException;
import t3.utils.CollationUtils;

/**
 * The writes of the collection view: each runs on the collection and, when recording, its changes
 * go to the collection's {@link ChangeHistory}. A history that cannot be written is logged; the
 * write stands.
 */
public final class RecordedCollection {
    private final MongoCollection<Document> collection;
    private final boolean recording;

    public RecordedCollection(MongoCollection<Document> collection, boolean recording) {
        this.collection = collection;
        this.recording = recording;
    }

    private String namespace() {
        return collection.getNamespace().getFullName();
    }

    private List<Document> find(Bson filter, boolean many) {
        // In the driver limit(0) means no limit, so "many" reads every match and "one" reads the
        // first, as updateMany and updateOne would. When not recording, an immutable empty list is
        // returned and the collection is not read.
        return recording ? collection.find(filter).limit(many ? 0 : 1).into(new ArrayList<>()) : List.of();
    }

    private void record(String what, HistoryWrite write) {
        if (recording) {
            try {
                // getInstance is called on every write, so the history follows the current
                // user.home; opening the store can fail with a StoreException, which is caught
                // below.
                write.run(ChangeHistory.getInstance());
            } catch (StoreException | RuntimeException e) {
                // The collection write has already happened, so a history failure is only logged.
                Logger.error(e, "Recording {} in the history of {} failed", what, namespace());
            }
        }
    }

    /** A write to the history. */
    private interface HistoryWrite {
        void run(ChangeHistory history) throws StoreException;
    }

    public void updateOne(Bson filter, Bson update) {
        // The old documents must be read before the write changes them; read after it, the new
        // state would be recorded as "before".
        List<Document> before = find(filter, false);
        collection.updateOne(filter, update);
        recordUpdate(update, before);
    }

    public void updateMany(Bson filter, Bson update) {
        List<Document> before = find(filter, true);
        collection.updateMany(filter, update);
        recordUpdate(update, before);
    }

    private void recordUpdate(Bson update, List<Document> before) {
        // The update is turned into a plain Document so ChangeHistory can look for its top-level
        // operators.
        Document document = CollationUtils.toDocument(update.toBsonDocument(BsonDocument.class, collection.getCodecRegistry()));
        List<Object> ids = before.stream().map(old -> old.get("_id")).toList();
        // The after images are read by the _id values of the old documents once the write is done,
        // and this read happens only when recording.
        record("an update", history -> history.recordUpdate(namespace(), document, before,
                collection.find(Filters.in("_id", ids)).into(new ArrayList<>())));
    }

    public void replaceOne(Bson filter, Document replacement) {
        List<Document> before = find(filter, false);
        collection.replaceOne(filter, replacement);
        // before holds at most one document, so at most one replacement is recorded.
        record("a replacement", history -> {
            for (Document document : before) {
                history.recordReplace(namespace(), document, replacement);
            }
        });
    }

    public void insertOne(Document document) {
        insertMany(List.of(document));
    }

    public void insertMany(List<Document> documents) {
        collection.insertMany(documents);
        // The documents are recorded as passed in; nothing is read back.
        record("an insert", history -> history.recordDocuments(namespace(), documents, true));
    }

    public void deleteOne(Bson filter) {
        List<Document> before = find(filter, false);
        collection.deleteOne(filter);
        record("a removal", history -> history.recordDocuments(namespace(), before, false));
    }

    public void deleteMany(Bson filter) {
        List<Document> before = find(filter, true);
        collection.deleteMany(filter);
        record("a removal", history -> history.recordDocuments(namespace(), before, false));
    }
}
