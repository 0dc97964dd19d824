/*
 * Routes insert, update and delete commands aimed at system.js to the backend's own collection,
 * which is created on first use, and builds the reply (n, nModified, upserted, writeErrors, ok)
 * from what that collection returns.
 */
package stubs.mongo;

import java.util.ArrayList;
import java.util.List;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.AbstractMongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.CollectionOptions;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.NoopOplog;

/**
 * STAND-IN part of {@link MongoStandIn}: the insert, update and delete commands on a database's
 * system.js collection (its stored functions), which mongo-java-server refuses for every "system."
 * collection. The documents live in a system.js collection of the database itself, so find reads
 * them as usual.
 */
final class StoredFunctionWrites {

    private static final String COLLECTION = "system.js";

    private StoredFunctionWrites() {
    }

    /** Whether the command writes to system.js. */
    static boolean handles(String command, Document query) {
        return (command.equals("insert") || command.equals("update") || command.equals("delete"))
                && COLLECTION.equals(query.get(command));
    }

    /** Runs the write on the database's system.js and answers as the server does. */
    static Document handle(MongoBackend backend, String database, String command, Document query) {
        MongoCollection<?> functions = functions(backend, database);
        Document answer = new Document();
        List<Document> writeErrors = new ArrayList<>();
        switch (command) {
            case "insert":
                List<Document> documents = documents(query.get("documents"));
                writeErrors.addAll(functions.insertDocuments(documents, !Boolean.FALSE.equals(query.get("ordered"))));
                answer.put("n", documents.size() - writeErrors.size());
                break;
            case "update":
                update(functions, documents(query.get("updates")), answer, writeErrors);
                break;
            default:
                int deleted = 0;
                for (Document delete : documents(query.get("deletes"))) {
                    deleted += functions.deleteDocuments((Document) delete.get("q"),
                            ((Number) delete.getOrDefault("limit", 0)).intValue());
                }
                answer.put("n", deleted);
                break;
        }
        if (!writeErrors.isEmpty()) {
            answer.put("writeErrors", writeErrors);
        }
        Utils.markOkay(answer);
        return answer;
    }

    private static void update(MongoCollection<?> functions, List<Document> updates, Document answer,
            List<Document> writeErrors) {
        int matched = 0;
        int modified = 0;
        List<Document> upserted = new ArrayList<>();
        for (int i = 0; i < updates.size(); i++) {
            Document update = updates.get(i);
            try {
                Document result = functions.updateDocuments((Document) update.get("q"), (Document) update.get("u"),
                        ArrayFilters.empty(), Utils.isTrue(update.get("multi")), Utils.isTrue(update.get("upsert")),
                        NoopOplog.get());
                if (result.containsKey("upserted")) {
                    upserted.add(new Document("index", i).append("_id", result.get("upserted")));
                }
                matched += ((Number) result.get("n")).intValue();
                modified += ((Number) result.get("nModified")).intValue();
            } catch (MongoServerError e) {
                writeErrors.add(new Document("index", i).append("code", e.getCode())
                        .append("errmsg", e.getMessageWithoutErrorCode()));
                // The loop ends at the first failing update even when ordered is false, unlike the
                // MongoDB server, which then goes on with the remaining updates.
                break;
            }
        }
        answer.put("n", matched + upserted.size());
        answer.put("nModified", modified);
        if (!upserted.isEmpty()) {
            answer.put("upserted", upserted);
        }
    }

    /** The database's system.js, made on the first write. */
    private static synchronized MongoCollection<?> functions(MongoBackend backend, String database) {
        AbstractMongoDatabase<?> db = (AbstractMongoDatabase<?>) backend.resolveDatabase(database);
        MongoCollection<?> functions = db.resolveCollection(COLLECTION, false);
        return functions != null ? functions
                : db.createCollectionOrThrowIfExists(COLLECTION, CollectionOptions.withDefaults());
    }

    @SuppressWarnings("unchecked")
    private static List<Document> documents(Object list) {
        return list == null ? List.of() : (List<Document>) list;
    }
}
