/*
 * Adapts documents, index entries and result records to encrypted storage in a database, keyed by
 * collection. Each collection name is hashed with CryptoHelper.hmacHex2 and looked up in the
 * metadata store. That lookup gives a CollectionMeta holding separate ids for the collection's
 * documents, its result/index table and its metadata row. findCollection caches these in a static
 * map shared by all instances. Public methods encrypt inputs, run the database work on one
 * SessionRunner shared by the four table objects, decrypt results afterwards, and log and wrap
 * failures in StoreException. registerName adds a name's hash to the metadata store; methods that
 * need a collection id throw when the hash is not found there.
 */
package app.secure.store;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import t3.core.Mapping;
import t3.core.model.RecordId;
import t3.core.value.ValueParser;
import t3.core.store.RecordBatch;
import t3.core.store.RecordCursor;
import t3.core.store.RecordIterator;
import t3.core.store.RecordStream;
import t3.core.store.db.pool.ConnectionFactory;
import t3.core.store.db.pool.StoreConfig;
import t3.core.store.dao.CollectionTable;
import t3.core.store.dao.DocumentStore;
import t3.core.store.dao.IndexStore;
import t3.core.store.dao.MetadataStore;
import t3.core.store.entity.CollectionMeta;
import t3.core.store.entity.ResultRecord;
import t3.core.store.entity.document.Document2;
import t3.core.store.entity.document.EncodedDocument;
import t3.core.store.entity.index.EncodedEntry;
import t3.core.store.entity.index.IndexEntry;
import t3.core.store.session.Retryable;
import t3.core.store.session.SessionRunner;
import t3.core.store.session.SessionTask;

/**
 * Wrapper methods for SecureStore to adapt the domain specific types and provide some ease of use utility methods.
 * Public methods run their work through the {@link SessionRunner}.
 */
public class SecureStore {
    /**
     * The four table objects are built on the session created in the constructor and share it.
     */
    private final CollectionTable collectionTable;
    private final DocumentStore documentStore;
    private final IndexStore indexStore;
    private final MetadataStore metadataStore;
    /**
     * Static, so CollectionMeta entries keyed by the hmac hex of a collection name are shared by
     * every SecureStore in the process; only hits are stored, and purgeCollection and
     * renameCollection remove entries.
     */
    private static final ConcurrentHashMap collectionCache;

    /**
     * Its MAC key produces the collection hashes; each instance loads its keys from the same key
     * database, so all instances produce the same hash for a name.
     */
    private final CryptoHelper crypto;

    /**
     * Construct a new {@link SecureStore} instance and initialize and new {@link SessionRunner}
     *
     * @param cfg The store config
     * @throws StoreException On error opening and initiating secure store
     */
    public SecureStore(final StoreConfig cfg) throws StoreException {
        try {
            final var databaseName = cfg.getDatabaseName();
            // CryptoHelper is built first, so a key-loading failure stops construction before the
            // store database is opened.
            crypto = new CryptoHelper();
            session = new SessionRunner(ConnectionFactory.open(databaseName));
            collectionTable = new CollectionTable(session);
            documentStore = new DocumentStore(session);
            indexStore = new IndexStore(session);
            metadataStore = new MetadataStore(session);
            // Only the metadata table is created in this constructor; it is needed before any
            // collection can be registered or resolved.
            session.run(metadataStore::createTable);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Construct a new {@link SecureStore} instance and initialize and new {@link SessionRunner}
     *
     * @param cfg     The store config
     * @param timeout the connection timeout
     * @param unit    {@link TimeUnit}
     * @throws TimeoutException If the call times out.
     * @throws StoreException   On error opening and initiating secure store
     */
    public SecureStore(final StoreConfig cfg, final long timeout, final TimeUnit unit)
            throws TimeoutException, StoreException {
        try {
            final var databaseName = cfg.getDatabaseName();
            crypto = new CryptoHelper();
            // Same order as the other constructor, but the connection is opened with the given
            // time limit.
            session = new SessionRunner(ConnectionFactory.openWithTimeout(databaseName,
                    timeout, unit));
            collectionTable = new CollectionTable(session);
            documentStore = new DocumentStore(session);
            indexStore = new IndexStore(session);
            metadataStore = new MetadataStore(session);

            session.run(metadataStore::createTable);
        } catch (TimeoutException e) {
            Logger.error(e);
            throw e;
        } catch (SQLException | CryptoException e) {
            throw new StoreException(e);
        }
    }

    /**
     * Lookup successful result entries for given collection in the secure store.
     *
     * @param collectionName the collection name
     * @return list of {@link ResultRecord}
     * @throws StoreException on secure db error
     */
    @Retryable
    public List findSuccessful(final String collectionName) throws StoreException {
        try {
            // Id resolution, the table check and the read all run inside one session call.
            SessionTask<List> task = () -> {
                final var resultList = new ArrayList<>();
                // Result records live in the table named by the collection's index id, the same
                // table putEntry writes.
                final var indexId = getIndexId(collectionName);
                if (indexId.isPresent()) {
                    final var cId = indexId.get();
                    // Checking the table list first makes a registered collection without its
                    // table give an empty list instead of a database error.
                    if (collectionTable.listTables().contains(cId)) {
                        final var entityList = collectionTable.findAll(cId);
                        for (ResultRecord entry : entityList) {
                            // Comparing from the literal keeps a null status from throwing; e.g.
                            // statuses success, failed, null, success give a list of two.
                            if ("success".equals(entry.getStatus())) {
                                resultList.add(entry);
                            }
                        }
                    }
                }
                // An empty list is returned both for an unknown collection and for a missing
                // table.
                return resultList;
            };
            return session.call(task);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Find record for the given entry value and return record if contained in secure store.
     *
     * @param collectionName name of the collection to read from
     * @param value          the value to look up
     * @param recordId       the {@link RecordId}
     * @return optional {@link IndexEntry}
     * @throws StoreException Any other error.
     */
    @Retryable
    public Optional findByIndex(final String collectionName,
                                final String value,
                                final RecordId recordId) throws StoreException {
        try {
            // The value is encrypted before the task, under the same key and IV used when entries
            // are encoded, and the store is queried with that cipher text.
            final var data = value.getBytes(StandardCharsets.UTF_8);
            final var encData = crypto.encrypt(data);
            final SessionTask<Optional> task = () -> {
                // Index entries are addressed by the collection's document id, as in replaceAll
                // and openLimited; an unregistered collection throws here, which becomes
                // StoreException.
                final var cId = getDocumentId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                return indexStore.find(cId, encData, recordId);
            };
            // Decoding runs after the session call has returned, and only when an entry was found.
            return session.call(task).map(Mapping.wrap(e -> decodeEntry((EncodedEntry) e)));
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Open cursor for secure store documents.
     *
     * @param collectionName name of the collection to read from
     * @param recordId       the {@link RecordId}
     * @return {@link RecordCursor}
     * @throws StoreException Any other error.
     */
    @Retryable
    public RecordCursor openCursor(final String collectionName, final RecordId recordId) throws StoreException {
        try {
            // The work here is not wrapped in a session task, so the connection check comes first.
            session.checkConnection();
            final var cId = getDocumentId(collectionName).orElseThrow(
                    () -> new RuntimeException("No collection id for collection name: " + collectionName));
            RecordBatch recordBatch = documentStore.openBatch(cId, recordId);
            // The cursor is given this store along with the batch.
            return new SecureRecordCursor(this, recordBatch);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Open stream for secure store index entries without a limit.
     *
     * @param collectionName name of the collection to read from
     * @param recordId       the {@link RecordId}
     * @return {@link RecordStream}
     * @throws StoreException Any other error.
     */
    @Retryable
    public RecordStream openAll(final String collectionName, final RecordId recordId)
            throws StoreException {
        // -1 is not positive, so openLimited takes the unlimited iterator.
        return openLimited(collectionName, recordId, -1);
    }

    /**
     * Open stream for secure store index entries.
     *
     * @param collectionName name of the collection to read from
     * @param recordId       the {@link RecordId}
     * @param limit          max total records to read, no limit if not positive
     * @return {@link RecordStream}
     * @throws StoreException Any other error.
     */
    @Retryable
    public RecordStream openLimited(final String collectionName,
                                    final RecordId recordId,
                                    final int limit) throws StoreException {
        try {
            session.checkConnection();
            final var cId = getDocumentId(collectionName).orElseThrow(
                    () -> new RuntimeException("No collection id for collection name: " + collectionName));
            // Any limit of zero or less selects iterate; e.g. limit 100 reads through
            // iterateLimited with a cap of 100 entries.
            RecordIterator recordIterator = limit > 0
                    ? indexStore.iterateLimited(cId, recordId, limit) : indexStore.iterate(cId, recordId);
            return new SecureRecordStream(this, recordIterator);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Find record for the given entity value and return record if contained in secure store.
     *
     * @param collectionName name of the collection to read from
     * @param value          the entity value to lookup
     * @param recordId       the {@link RecordId}
     * @return optional record
     * @throws StoreException Any other error.
     */
    @Retryable
    public Optional findByValue(final String collectionName,
                                final String value,
                                final RecordId recordId) throws StoreException {
        try {
            // Same pattern as findByIndex, but the query goes to the document store and a hit is
            // decoded to a Document2.
            final var data = value.getBytes(StandardCharsets.UTF_8);
            final var encData = crypto.encrypt(data);
            final SessionTask<Optional> task = () -> {
                final var cId = getDocumentId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                return documentStore.find(cId, encData, recordId);
            };
            return session.call(task).map(Mapping.wrap(e -> decodeDocument((EncodedDocument) e)));
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * List a batch of records in secure store for given collection starting at recordId.
     *
     * @param collectionName name of the collection to read from
     * @param recordId       the {@link RecordId}
     * @param batchSize      how many records to retrieve
     * @return list of {@link Document2}
     * @throws StoreException Any other error.
     */
    @Retryable
    public List listRecords(final String collectionName, final RecordId recordId, final int batchSize)
            throws StoreException {
        try {
            // Encoded rows are fetched inside the session call and decrypted afterwards, so a
            // decryption error surfaces after the database work is done.
            final List<EncodedDocument> entities = session
                    .call(() -> {
                        final var cId = getDocumentId(collectionName).orElseThrow(
                                () -> new RuntimeException("No collection id for collection name: " + collectionName));
                        return documentStore.list(cId, recordId, batchSize);
                    });
            // Sized to the fetched batch, since each row decodes to exactly one Document2.
            final var results = new ArrayList<Document2>(entities.size());
            for (EncodedDocument entity : entities) {
                results.add(decodeDocument(entity));
            }
            return results;
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Clears the rows of the collection's document table, resolved through its document id; the
     * table itself stays, unlike in purgeCollection, which drops it.
     */
    @Retryable
    public void dropDocuments(final String collectionName)
            throws StoreException {
        try {
            session.run(() -> {
                final var cId = getDocumentId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                documentStore.clearTable(cId);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Deletes every result record in the table addressed by the collection's index id, the table
     * putEntry writes and findSuccessful reads; the index store is not touched.
     */
    @Retryable
    public void dropIndexEntries(final String collectionName) throws StoreException {
        try {
            session.run(() -> {
                final var cId = getIndexId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                collectionTable.deleteAll(cId);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Add new {@link ResultRecord} to secure store instance for given collection.
     *
     * @param collectionName name of the collection to write to
     * @param resultRecord   the {@link ResultRecord} to add
     * @throws StoreException Any other error.
     */
    @Retryable
    public void putEntry(final String collectionName,
                         final ResultRecord resultRecord) throws StoreException {
        try {
            session.run(() -> {
                final var cId = getIndexId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                // The ResultRecord is inserted as given, with no encryption in this class.
                collectionTable.insert(cId, resultRecord);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Add new secure store documents for given collection.
     *
     * @param collectionName name of the collection to write to
     * @param records        list of records with payloads
     * @return the number of results of the batch insert
     * @throws StoreException Any other error.
     */
    @Retryable
    public int insertAll(final String collectionName, final List records) throws StoreException {
        // Documents are encrypted before the try block, so a failure while encoding, such as a
        // list element that is not a Document2, propagates as is rather than as StoreException.
        final var batch = (List<EncodedDocument>) records.stream()
                .map(r -> encodeDocument((Document2) r)).toList();
        try {
            return session.call(() -> {
                final var cId = getDocumentId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                // Returns the length of the array from documentStore.insertAll; e.g. a store that
                // reports one result per row returns 3 for a batch of 3.
                return documentStore.insertAll(cId, batch).length;
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Add index entries and replace current index for given collection.
     *
     * @param collectionName name of the collection to write to
     * @param entries        list of entries with payloads
     * @return the result of the index insert
     * @throws StoreException Any other error.
     */
    @Retryable
    public int replaceAll(final String collectionName, final List entries) throws StoreException {
        // Entries are encoded before the try block, as in insertAll, so encoding failures are not
        // wrapped in StoreException.
        List<EncodedEntry> batch = (List<EncodedEntry>) entries.stream()
                .map(e -> encodeEntry((IndexEntry) e)).toList();
        try {
            return session.call(() -> {
                final var cId = getDocumentId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                // The clear comes first, so the table ends up holding only the new batch.
                indexStore.clearTable(cId);
                return indexStore.insertAll(cId, batch);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Remove the indicated {@link ResultRecord} from the secure store.
     *
     * @param collectionName name of the collection to write to
     * @param resultRecord   the {@link ResultRecord} to remove
     * @return the result of the removal
     * @throws StoreException Any other error.
     */
    @Retryable
    public int removeEntry(final String collectionName, final ResultRecord resultRecord) throws StoreException {
        try {
            return session.call(() -> {
                final var cId = getIndexId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                // Returns the count from collectionTable.delete unchanged.
                return collectionTable.delete(cId, resultRecord);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Delete the indicated record from the secure store.
     *
     * @param collectionName name of the collection to write to
     * @param startId        the {@link RecordId} of the record
     * @throws StoreException On error removing the record
     */
    @Retryable
    public void deleteRecord(final String collectionName, final RecordId startId) throws StoreException {
        try {
            session.run(() -> {
                // Both ids are resolved before anything is deleted, so an unknown collection
                // throws and deletes nothing.
                final var iid = getIndexId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                final var did = getDocumentId(collectionName).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collectionName));
                // Document rows and index entries are both addressed by the document id; result
                // records are addressed by the index id.
                documentStore.deleteByRecordId(did, startId);
                indexStore.deleteByRecordId(did, startId);
                collectionTable.deleteByRecordId(iid, startId);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Register collection.
     *
     * @param collectionName the collection name to register
     * @throws StoreException On error registering collection name
     */
    @Retryable
    public void registerName(final String collectionName) throws StoreException {
        try {
            // Only the hash is passed to the metadata store; the plain name is not written.
            final var hashed = crypto.hmacHex2(collectionName);
            session.run(() -> {
                // The existence check makes registering the same name twice a no-op; the cache is
                // not touched, since only found entries are ever cached.
                if (metadataStore.findByHash(hashed).isEmpty()) {
                    metadataStore.insert(hashed);
                }
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Purge content from secure store for the given collection.
     *
     * @param collectionName the collection name to purge
     * @throws StoreException Any other error.
     */
    @Retryable
    public void purgeCollection(final String collectionName) throws StoreException {
        try {
            session.run(() -> {
                // Without a metadata table no collection can be resolved, so the purge does
                // nothing.
                if (metadataStore.tableExists())  {
                    // Each id is handled separately: a partly set up collection has what exists
                    // dropped and the rest skipped.
                    final var iid = getIndexId(collectionName);
                    if (iid.isPresent()) {
                        collectionTable.dropTable(iid.get());
                    }
                    final var did = getDocumentId(collectionName);
                    if (did.isPresent()) {
                        documentStore.dropTable(did.get());
                    }
                    // The metadata row is deleted only after both tables, so their ids stay
                    // resolvable until the drops are done.
                    final var mid = getEntryId(collectionName);
                    if (mid.isPresent()) {
                        metadataStore.delete(mid.get());
                    }
                }
            });
            // Evicted after the session work; a later lookup goes back to the metadata store,
            // which no longer has the row.
            collectionCache.remove(crypto.hmacHex2(collectionName));
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Rename the collection in the secure store.
     * @param from the collection before the rename
     * @param to the collection name after the rename
     * @return True if the collection has been renamed
     * @throws StoreException On error renaming the collection
     */
    @Retryable
    public boolean renameCollection(final String from, final String to) throws StoreException {
        try {
            // Both names are hashed before the task, since the metadata store holds only hashes.
            final var fHc = crypto.hmacHex2(from);
            final var tHc = crypto.hmacHex2(to);
            final var n = session.call(() -> {
                if (metadataStore.tableExists()) {
                    // True only when exactly one row was renamed; e.g. an unknown from-name gives
                    // 0 and so false.
                    return metadataStore.rename(fHc, tHc) == 1;
                }
                return false;
            });
            if (n) {
                // keep cache in sync
                collectionCache.remove(fHc);
            }
            return n;
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Resolves the id of the collection's metadata row, used by purgeCollection to delete it.
     */
    private Optional<String> getEntryId(final String collectionName) throws SQLException {
        return findCollection(collectionName).map(CollectionMeta::getId);
    }

    /**
     * Resolves the id addressing both the document table and the index entries.
     */
    private Optional<String> getDocumentId(final String collectionName) throws SQLException {
        return findCollection(collectionName).map(CollectionMeta::getDocumentId);
    }

    /**
     * Resolves the id addressing the result-record table.
     */
    private Optional<String> getIndexId(final String collectionName) throws SQLException {
        return findCollection(collectionName).map(CollectionMeta::getIndexId);
    }

    private Optional<CollectionMeta> findCollection(final String collectionName) throws SQLException {
        // The hash is recomputed on every call; a name looked up twice reaches the metadata store
        // once and the cache the second time.
        final var hc = crypto.hmacHex2(collectionName);
        if (collectionCache.containsKey(hc)) {
            return Optional.of((CollectionMeta) collectionCache.get(hc));
        }
        final var entry = metadataStore.findByHash(hc);
        // Misses are not cached, so a name registered later is found on the next call.
        if (entry.isEmpty()) {
            return Optional.empty();
        }
        final var x = (CollectionMeta) entry.get();
        collectionCache.put(hc, x);
        return Optional.of(x);
    }

    /**
     * Record id and timestamp stay in clear while key and payload are encrypted, the key as
     * characters and the payload as bytes.
     */
    private EncodedDocument encodeDocument(final Document2 document) {
        final var id = document.getRecordId();
        final var version = document.getTimestamp();
        final var encKey = crypto.encryptChars(document.getKey().toCharArray());
        final var encPayload = crypto.encrypt(document.getPayload());
        return new EncodedDocument(id, encKey, version, encPayload);
    }

    /**
     * Mirror of encodeDocument: the key comes back through decryptToString and the payload through
     * decrypt, and either failure throws CryptoException.
     */
    private Document2 decodeDocument(final EncodedDocument document) throws CryptoException {
        final var id = document.getRecordId();
        final var version = document.getTimestamp();
        final var key = crypto.decryptToString(document.getEncryptedKey());
        final var payload = crypto.decrypt(document.getEncryptedPayload());
        return new Document2(id, key, version, payload);
    }

    /**
     * The keys are joined into one string and encrypted as UTF-8 bytes; the value's name and type
     * are encrypted as characters.
     */
    private EncodedEntry encodeEntry(final IndexEntry entry) {
        final var id = entry.getRecordId();
        final var version = entry.getTimestamp();
        final var strValue = IndexEntry.joinKeys(entry.getKeys());
        final var encValue = crypto.encrypt(strValue.getBytes(StandardCharsets.UTF_8));
        final var name = crypto.encryptChars(entry.getValue().getName().toString().toCharArray());
        final var jsonType = crypto.encryptChars(entry.getValue().getType().toCharArray());
        return new EncodedEntry(name, jsonType, id, version, encValue);
    }

    /**
     * The string from getEncryptedKeys is split back into keys, and the one from getEncryptedValue
     * is parsed by ValueParser into the entry value; record id and timestamp are copied as stored.
     */
    private IndexEntry decodeEntry(final EncodedEntry encodedEntry) throws CryptoException {
        final var id = encodedEntry.getRecordId();
        final var version = encodedEntry.getTimestamp();
        final var encName = encodedEntry.getEncryptedKeys();
        final var encValue = encodedEntry.getEncryptedValue();
        final var name = crypto.decryptToString(encName);
        final var value = crypto.decryptToString(encValue);
        final var valueKeys = IndexEntry.splitKeys(name);
        final var valueEntry = ValueParser.parse(value);
        return new IndexEntry(valueEntry, id, version, valueKeys);
    }

    /**
     * Package-private and assigned once in either constructor; the four table objects and every
     * public method go through it.
     */
    final SessionRunner session;

    static {
        // Runs once per class load, so every instance sees the same cache.
        collectionCache = new ConcurrentHashMap<>();
    }
}
