/*
 * Intercepts view, index-hiding and cross-database rename commands while holding the backend's
 * lock. Views are stored as documents keyed "db.name" in system.views, and every other case goes
 * to the supplied rest.
 */
package stubs.mongo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.NoopOplog;
import io.netty.channel.Channel;

/**
 * STAND-IN part of {@link MongoStandIn}: the namespace commands mongo-java-server lacks or answers
 * wrongly. Views (create with viewOn and pipeline) are kept as MongoDB keeps them, in the
 * database's system.views collection, and listCollections lists them with type "view"; drop removes
 * one. collMod hides or unhides an index (its "hidden" field in system.indexes). renameCollection to
 * another database copies the documents and indexes and drops the source. find, aggregate and
 * count on a view run as an aggregate on the collection it reads, the view's pipeline first (a view
 * on a view: the inner pipeline before the outer). Every other case goes on to the in-memory backend.
 */
final class NamespaceCommands {

    private static final String VIEWS = "system.views";
    private static final String INDEXES = "system.indexes";

    private NamespaceCommands() {
    }

    /**
     * Answers the command, or passes it on to {@code rest} (the backend's own handling) when it is
     * not one of the cases above.
     */
    static Document handle(MongoBackend backend, Channel channel, String database, String command, Document query,
            Supplier<Document> rest) {
        synchronized (backend) {
            switch (command) {
                case "create":
                    return create(backend.resolveDatabase(database), query, rest);
                case "listCollections":
                    return listCollections(backend.resolveDatabase(database), query, rest);
                case "drop":
                    return drop(backend.resolveDatabase(database), query, rest);
                case "collMod":
                    return collMod(backend.resolveDatabase(database), query, rest);
                case "renameCollection":
                    return renameCollection(backend, channel, query, rest);
                case "find", "aggregate", "count":
                    return readView(backend, channel, database, command, query, rest);
                default:
                    return rest.get();
            }
        }
    }

    private static Document create(MongoDatabase db, Document query, Supplier<Document> rest) {
        String name = (String) query.get("create");
        if (view(db, name) != null || (query.containsKey("viewOn") && db.resolveCollection(name, false) != null)) {
            throw new MongoServerError(48, "NamespaceExists",
                    "Collection already exists. NS: " + db.getDatabaseName() + "." + name);
        }
        if (!query.containsKey("viewOn")) {
            return rest.get();
        }
        if (!(query.get("viewOn") instanceof String) || ((String) query.get("viewOn")).isEmpty()) {
            throw new MongoServerError(2, "BadValue", "'viewOn' must be a non-empty string");
        }
        MongoCollection<?> views = db.resolveCollection(VIEWS, false);
        if (views == null) {
            views = db.createCollectionOrThrowIfExists(VIEWS);
        }
        Object pipeline = query.get("pipeline");
        // Only viewOn and pipeline are stored, so other options such as collation are dropped,
        // whereas MongoDB keeps a view's collation.
        views.addDocument(new Document("_id", db.getDatabaseName() + "." + name)
                .append("viewOn", query.get("viewOn"))
                .append("pipeline", pipeline == null ? new ArrayList<>() : pipeline));
        return ok();
    }

    /**
     * The backend's list, plus each view as {name, type: "view", options}, both through the filter
     * (which the backend ignores).
     */
    @SuppressWarnings("unchecked")
    private static Document listCollections(MongoDatabase db, Document query, Supplier<Document> rest) {
        Document answer = rest.get();
        Document filter = query.get("filter") instanceof Document ? (Document) query.get("filter") : new Document();
        List<Document> batch = (List<Document>) ((Document) answer.get("cursor")).get("firstBatch");
        batch.removeIf(collection -> !new DefaultQueryMatcher().matches(collection, filter));
        MongoCollection<?> views = db.resolveCollection(VIEWS, false);
        if (views == null) {
            return answer;
        }
        for (Document view : views.queryAll()) {
            String id = (String) view.get("_id");
            Document entry = new Document("name", id.substring(db.getDatabaseName().length() + 1))
                    .append("type", "view")
                    .append("options", new Document("viewOn", view.get("viewOn")).append("pipeline", view.get("pipeline")))
                    .append("info", new Document("readOnly", true));
            if (new DefaultQueryMatcher().matches(entry, filter)) {
                batch.add(Boolean.TRUE.equals(query.get("nameOnly"))
                        ? new Document("name", entry.get("name")).append("type", "view") : entry);
            }
        }
        return answer;
    }

    private static Document drop(MongoDatabase db, Document query, Supplier<Document> rest) {
        String name = (String) query.get("drop");
        if (view(db, name) == null) {
            return rest.get();
        }
        db.resolveCollection(VIEWS, false).deleteDocuments(new Document("_id", db.getDatabaseName() + "." + name), 1);
        return ok().append("ns", db.getDatabaseName() + "." + name);
    }

    /** Only the index option "hidden"; other changes are the backend's (which has no collMod). */
    private static Document collMod(MongoDatabase db, Document query, Supplier<Document> rest) {
        if (!(query.get("index") instanceof Document) || !((Document) query.get("index")).containsKey("hidden")) {
            return rest.get();
        }
        String collection = (String) query.get("collMod");
        String ns = db.getDatabaseName() + "." + collection;
        Document wanted = (Document) query.get("index");
        MongoCollection<?> indexes = db.resolveCollection(INDEXES, false);
        if (db.resolveCollection(collection, false) == null || indexes == null) {
            throw new MongoServerError(26, "NamespaceNotFound", "ns does not exist: " + ns);
        }
        String field = wanted.containsKey("name") ? "name" : "key";
        Object which = wanted.containsKey("name") ? wanted.get("name") : wanted.get("keyPattern");
        Document selector = new Document("ns", ns).append(field, which);
        Document index = null;
        for (Document candidate : indexes.handleQuery(selector)) {
            index = candidate;
        }
        if (index == null) {
            throw new MongoServerError(27, "IndexNotFound", "cannot find index " + which + " for ns " + ns);
        }
        if ("_id_".equals(index.get("name"))) {
            throw new MongoServerError(72, "InvalidOptions", "can't hide _id index");
        }
        boolean before = Boolean.TRUE.equals(index.get("hidden"));
        boolean after = Boolean.TRUE.equals(wanted.get("hidden"));
        Document change = after ? new Document("$set", new Document("hidden", true))
                : new Document("$unset", new Document("hidden", ""));
        indexes.updateDocuments(new Document("ns", ns).append("name", index.get("name")), change,
                ArrayFilters.empty(), false, false, NoopOplog.get());
        return ok().append("hidden_old", before).append("hidden_new", after);
    }

    /**
     * Within one database the backend renames; to another one the documents and indexes are
     * copied to the new namespace through the backend's own commands, then the source is dropped.
     */
    private static Document renameCollection(MongoBackend backend, Channel channel, Document query,
            Supplier<Document> rest) {
        String from = (String) query.get("renameCollection");
        String to = (String) query.get("to");
        String fromDb = from.substring(0, from.indexOf('.'));
        String toDb = to == null ? "" : to.substring(0, Math.max(to.indexOf('.'), 0));
        if (to == null || toDb.isEmpty() || fromDb.equals(toDb)) {
            return rest.get();
        }
        String fromName = from.substring(fromDb.length() + 1);
        String toName = to.substring(toDb.length() + 1);
        MongoCollection<?> source = backend.resolveDatabase(fromDb).resolveCollection(fromName, false);
        if (source == null) {
            throw new MongoServerError(26, "NamespaceNotFound", "Source collection " + from + " does not exist");
        }
        MongoDatabase target = backend.resolveDatabase(toDb);
        if (target.resolveCollection(toName, false) != null || view(target, toName) != null) {
            if (!Boolean.TRUE.equals(query.get("dropTarget"))) {
                throw new MongoServerError(48, "NamespaceExists", "target namespace exists");
            }
            backend.handleCommand(channel, toDb, "drop", new Document("drop", toName));
        }
        List<Document> indexes = new ArrayList<>();
        MongoCollection<?> sourceIndexes = backend.resolveDatabase(fromDb).resolveCollection(INDEXES, false);
        for (Document index : sourceIndexes.handleQuery(new Document("ns", from))) {
            if (!"_id_".equals(index.get("name"))) {
                Document spec = index.clone();
                spec.remove("ns");
                spec.remove("v");
                indexes.add(spec);
            }
        }
        backend.handleCommand(channel, toDb, "create", new Document("create", toName));
        if (!indexes.isEmpty()) {
            backend.handleCommand(channel, toDb, "createIndexes", new Document("createIndexes", toName).append("indexes", indexes));
        }
        List<Document> documents = new ArrayList<>();
        source.queryAll().forEach(documents::add);
        if (!documents.isEmpty()) {
            backend.handleCommand(channel, toDb, "insert", new Document("insert", toName).append("documents", documents));
        }
        backend.handleCommand(channel, fromDb, "drop", new Document("drop", fromName));
        return ok();
    }

    /** Reads a view through the pipeline that defines it; other namespaces go to {@code rest}. */
    @SuppressWarnings("unchecked")
    private static Document readView(MongoBackend backend, Channel channel, String database, String command,
            Document query, Supplier<Document> rest) {
        MongoDatabase db = backend.resolveDatabase(database);
        Document view = query.get(command) instanceof String ? view(db, (String) query.get(command)) : null;
        if (view == null) {
            return rest.get();
        }
        List<Object> pipeline = new ArrayList<>();
        String source = null;
        for (; view != null; view = view(db, source)) {
            pipeline.addAll(0, (List<Object>) view.get("pipeline"));
            source = (String) view.get("viewOn");
        }
        if (command.equals("aggregate")) {
            pipeline.addAll((List<Object>) query.get("pipeline"));
        } else {
            addStage(pipeline, "$match", query.get(command.equals("find") ? "filter" : "query"));
            addStage(pipeline, "$sort", query.get("sort"));
            addStage(pipeline, "$skip", query.get("skip"));
            Object limit = query.get("limit");
            addStage(pipeline, "$limit", limit instanceof Number ? Math.abs(((Number) limit).longValue()) : null);
            addStage(pipeline, "$project", query.get("projection"));
        }
        Document cursor = query.get("cursor") instanceof Document ? (Document) query.get("cursor") : new Document();
        if (query.get("batchSize") instanceof Number) {
            cursor.put("batchSize", query.get("batchSize"));
        }
        if (!command.equals("count")) {
            return backend.handleCommand(channel, database, "aggregate",
                    new Document("aggregate", source).append("pipeline", pipeline).append("cursor", cursor));
        }
        pipeline.add(new Document("$count", "n"));
        Document reply = backend.handleCommand(channel, database, "aggregate",
                new Document("aggregate", source).append("pipeline", pipeline).append("cursor", new Document()));
        List<Document> batch = (List<Document>) ((Document) reply.get("cursor")).get("firstBatch");
        return new Document("n", batch.isEmpty() ? 0 : batch.get(0).get("n")).append("ok", 1.0);
    }

    /** Adds the stage unless its argument is missing, empty or 0. */
    private static void addStage(List<Object> pipeline, String stage, Object argument) {
        boolean none = argument == null || argument instanceof Document && ((Document) argument).isEmpty()
                || argument instanceof Number && ((Number) argument).longValue() == 0;
        if (!none) {
            pipeline.add(new Document(stage, argument));
        }
    }

    /** The view's entry in system.views, or null when there is no view of that name. */
    private static Document view(MongoDatabase db, String name) {
        MongoCollection<?> views = db.resolveCollection(VIEWS, false);
        if (views == null) {
            return null;
        }
        for (Document view : views.handleQuery(new Document("_id", db.getDatabaseName() + "." + name))) {
            return view;
        }
        return null;
    }

    private static Document ok() {
        return new Document("ok", 1.0);
    }
}
