/*
 * Records edits made to collections as before/after items and keeps them per namespace in one
 * secure store. Each record method builds a TransactionContext with a fresh record id and lets a
 * mapper turn the documents into entries. The entries then go through one synchronized append,
 * which reads the namespace's whole list, adds to it and writes it back. A separate store list
 * under NAMESPACES names every namespace that has a history. list and delete decode each stored
 * item back into a Change, and delete matches on that decoded form.
 */
package t3.core.history;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import mongo.update.mapping.DocumentDiffMapper;
import mongo.update.mapping.InsertSnapshotMapper;
import mongo.update.mapping.PushUpdateMapper;
import mongo.update.mapping.ReplaceUpdateMapper;
import mongo.update.mapping.UpdateMapperDispatcher;
import t3.core.model.RecordId;
import t3.core.store.RecordStream;
import t3.core.store.db.pool.StoreConfig;
import t3.core.store.entity.index.IndexEntry;
import t3.core.value.ValueParser;
import t3.utils.transfer.DocumentConverter;
import t3.mongo.context.DiffParams;
import t3.mongo.context.TransactionContext;
import t3.mongo.storage.entry.snapshot.DocumentSnapshot;
import t3.mongo.storage.entry.update.ItemType;

/**
 * The Collection History: the changes edits made to a collection's documents, mapped into
 * before/after items by mongo.update.mapping and kept, per collection ("database.collection"),
 * in the encrypted secure store "history" (~/.eldanex/history.db).
 */
public final class ChangeHistory {

    /** One recorded change of a document. */
    public record Change(String documentKey, LocalDateTime time, String operation, String before, String after) {
    }

    /**
     * Relaxed JSON is used both to store each item and to render the before/after text of a
     * Change, so stored and listed forms agree.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();
    /** The store's list of the namespaces that have a history; a namespace always holds a dot, this name none. */
    private static final String NAMESPACES = "namespaces";
    /**
     * Cached together with the user.home it was made for.
     */
    private static ChangeHistory instance;
    private static String instanceHome;
    /**
     * The last id handed out, in milliseconds; it is static, so ids keep increasing even when the
     * instance is replaced.
     */
    private static long lastRecordId;

    private final SecureStore store;

    private ChangeHistory(SecureStore store) {
        this.store = store;
    }

    /** The history of the current user's data folder. */
    public static synchronized ChangeHistory getInstance() throws StoreException {
        String home = System.getProperty("user.home");
        // A changed user.home opens a new store, so a switched data folder is not written through
        // the old one.
        if (instance == null || !home.equals(instanceHome)) {
            instance = new ChangeHistory(new SecureStore(new StoreConfig("history")));
            instanceHome = home;
        }
        return instance;
    }

    /** A new record id, later than every one given before. */
    private static synchronized RecordId nextRecordId() {
        // Uses the clock unless it has not moved past the last id: two calls in millisecond 1000
        // give 1000 and 1001, and a clock that goes back still gives last + 1.
        lastRecordId = Math.max(System.currentTimeMillis(), lastRecordId + 1);
        return new RecordId(lastRecordId);
    }

    /**
     * Records an update of the documents, given as they were before and after it: $push, or $set,
     * $unset and $rename, by their mappers; any other update by the diff of each document.
     */
    public void recordUpdate(String namespace, Document update, List<Document> before, List<Document> after) {
        // All documents of one update share this record id, except in the diff branch, where each
        // document gets its own context and id.
        TransactionContext context = new TransactionContext(nextRecordId(), LocalDateTime.now(), update).withPipeline(false);
        // The operation label lists the update's top-level keys; {$set:…, $unset:…} gives "$set,
        // $unset".
        String operation = String.join(", ", update.keySet());
        // $push is tested first, so an update holding both $push and $set goes to the push mapper
        // only.
        if (update.containsKey("$push")) {
            save(namespace, operation, new PushUpdateMapper(context).mapUpdates(before));
        } else if (update.containsKey("$set") || update.containsKey("$unset") || update.containsKey("$rename")) {
            save(namespace, operation, new UpdateMapperDispatcher(context).mapUpdates(before));
        } else {
            // Each old document is paired with the after document of the same _id; an old document
            // with no after counterpart is not recorded.
            for (Document old : before) {
                after.stream().filter(now -> Objects.equals(now.get("_id"), old.get("_id"))).findFirst().ifPresent(now -> {
                    // The differences are taken on converted copies of both documents, and the
                    // diff mapper then maps the old document alone.
                    TransactionContext diff = new TransactionContext(nextRecordId(), LocalDateTime.now(), update)
                            .withDiffParams(new DiffParams(DocumentConverter.convert(old), DocumentConverter.convert(now)));
                    save(namespace, operation, new DocumentDiffMapper(diff).mapUpdates(List.of(old)));
                });
            }
        }
    }

    /** Records the replacement of a document by another. */
    public void recordReplace(String namespace, Document before, Document replacement) {
        // The replacement without its _id becomes $set, and every field of the old document that
        // the replacement lacks becomes $unset: old {_id:1, a:1, b:1} with replacement {_id:1,
        // a:2} gives {$set:{a:2}, $unset:{b:""}}.
        Document set = new Document(replacement);
        set.remove("_id");
        Document unset = new Document();
        before.keySet().stream().filter(key -> !replacement.containsKey(key)).forEach(key -> unset.append(key, ""));
        Document update = new Document("$set", set).append("$unset", unset);
        TransactionContext context = new TransactionContext(nextRecordId(), LocalDateTime.now(), update);
        save(namespace, "replace", new ReplaceUpdateMapper(context).mapUpdates(List.of(before)));
    }

    /** Records documents inserted (inserted set) or removed, as whole snapshots. */
    public void recordDocuments(String namespace, List<Document> documents, boolean inserted) {
        TransactionContext context = new TransactionContext(nextRecordId(), LocalDateTime.now(), null);
        List<IndexEntry> entries = new ArrayList<>();
        for (DocumentSnapshot snapshot : new InsertSnapshotMapper(context).mapUpdates(documents)) {
            // The snapshot payload is UTF-8 JSON; it is parsed once for the stored item and again
            // for the entry's key value.
            String json = new String(snapshot.getPayload(), StandardCharsets.UTF_8);
            // Inserts keep the document as "after" and removals keep it as "before", so list shows
            // "" for the other side.
            Document item = new Document("op", inserted ? "insert" : "delete")
                    .append(inserted ? "after" : "before", Document.parse(json));
            entries.add(new IndexEntry(ValueParser.parse(Document.parse(json)), snapshot.getRecordId(), snapshot.getTimestamp(),
                    List.of(item.toJson(JSON))));
        }
        append(namespace, entries);
    }

    private void save(String namespace, String operation, List<t3.mongo.storage.entry.update.IndexEntry> mapped) {
        List<IndexEntry> entries = new ArrayList<>();
        for (t3.mongo.storage.entry.update.IndexEntry entry : mapped) {
            List<String> items = new ArrayList<>();
            for (ItemType item : entry.getChanges()) {
                // One JSON item is made per mapped change, each carrying the same operation label;
                // an absent before or after side is stored as null.
                items.add(new Document("op", operation).append("before", item.getBefore().orElse(null))
                        .append("after", item.getAfter().orElse(null)).toJson(JSON));
            }
            entries.add(new IndexEntry(entry.getKey(), entry.getRecordId(), entry.getTimestamp(), items));
        }
        append(namespace, entries);
    }

    /** Adds the entries to the collection's history (the store keeps its index entries whole). */
    private synchronized void append(String namespace, List<IndexEntry> entries) {
        // Returning here leaves the store untouched, so a call that mapped nothing neither
        // rewrites the history nor adds the namespace.
        if (entries.isEmpty()) {
            return;
        }
        try {
            // The store keeps entries whole, so appending means reading every entry of the
            // namespace and writing the longer list back.
            List<IndexEntry> all = read(namespace);
            all.addAll(entries);
            store.replaceAll(namespace, all);
            List<String> names = namespaces();
            if (!names.contains(namespace)) {
                names.add(namespace);
                // The list is stored as a single entry with key value "0" and record id 0, whose
                // keys are the namespace names, so rewriting it replaces the whole list.
                store.replaceAll(NAMESPACES, List.of(new IndexEntry(ValueParser.parse("0"), new RecordId(0), LocalDateTime.now(), names)));
            }
        } catch (StoreException | RuntimeException e) {
            // Failures are logged, not thrown, so a failing history write never reaches the caller
            // whose edit triggered it.
            Logger.error(e, "Recording the history of {} failed", namespace);
        }
    }

    private List<IndexEntry> read(String namespace) throws StoreException {
        store.registerName(namespace);
        List<IndexEntry> all = new ArrayList<>();
        try (RecordStream stream = store.openAll(namespace, new RecordId(0))) {
            stream.forEachRemaining(all::add);
        } catch (StoreException e) {
            throw e;
        } catch (Exception e) {
            throw new StoreException(e);
        }
        return all;
    }

    /** The collection's recorded changes, oldest first. */
    public synchronized List<Change> list(String namespace) throws StoreException {
        List<Change> changes = new ArrayList<>();
        for (IndexEntry entry : read(namespace)) {
            for (String key : entry.getKeys()) {
                // Each key of an entry is one stored JSON item, so an entry yields as many Changes
                // as it has items, all carrying its timestamp.
                changes.add(change(entry, key));
            }
        }
        return changes;
    }

    /** The namespaces that have a history, in the order their first change was recorded. */
    public synchronized List<String> namespaces() throws StoreException {
        List<String> names = new ArrayList<>();
        for (IndexEntry entry : read(NAMESPACES)) {
            names.addAll(entry.getKeys());
        }
        return names;
    }

    /** Takes the given changes, as {@link #list} gave them, out of the collection's history. */
    public synchronized void delete(String namespace, List<Change> changes) throws StoreException {
        // A working copy whose elements are removed as they match, so each given Change removes
        // exactly one equal item; removing two identical items takes two equal Changes.
        List<Change> left = new ArrayList<>(changes);
        List<IndexEntry> kept = new ArrayList<>();
        for (IndexEntry entry : read(namespace)) {
            List<String> keys = new ArrayList<>();
            for (String key : entry.getKeys()) {
                if (!left.remove(change(entry, key))) {
                    keys.add(key);
                }
            }
            // An entry that loses all its items is dropped; the namespace itself stays in the
            // NAMESPACES list.
            if (!keys.isEmpty()) {
                kept.add(new IndexEntry(entry.getValue(), entry.getRecordId(), entry.getTimestamp(), keys));
            }
        }
        store.replaceAll(namespace, kept);
    }

    /** The change that one item of an entry records. */
    private static Change change(IndexEntry entry, String key) {
        Document item = Document.parse(key);
        // documentKey is the name of the entry's key value as text, and String.valueOf makes a
        // null name "null".
        return new Change(String.valueOf(entry.getValue().getName()), entry.getTimestamp(), item.getString("op"),
                text(item.get("before")), text(item.get("after")));
    }

    private static String text(Object value) {
        // A side stored as null, or as anything other than a document, gives "" rather than JSON.
        return value instanceof Map ? new Document((Map<String, Object>) value).toJson(JSON) : "";
    }
}
