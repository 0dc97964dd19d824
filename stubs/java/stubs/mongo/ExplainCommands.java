/*
 * Builds explain replies for find and aggregate from the in-memory backend's own indexes and
 * counts, holding the backend's lock so the plans and counts see the same data.
 */
package stubs.mongo;

import java.util.ArrayList;
import java.util.List;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.Index;
import de.bwaldvogel.mongo.backend.IndexKey;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * STAND-IN part of {@link MongoStandIn}: the explain command, which mongo-java-server lacks, for
 * find and aggregate. It tells what the in-memory backend does for the query, with the counts
 * measured on its data: an index scan (IXSCAN, then FETCH) on the first of the collection's
 * indexes the backend can answer the filter with (it keeps only the _id index and unique
 * indexes), else a collection scan (COLLSCAN); then SORT, SKIP, LIMIT and PROJECTION_DEFAULT as
 * asked. A pipeline's leading $match is that query, under "$cursor"; each later stage is named by
 * its operator with the documents it handed on, counted by running the pipeline up to it. With
 * the queryPlanner verbosity the counts are left out.
 */
final class ExplainCommands {

    private static final List<String> COUNTERS = List.of("nReturned", "docsExamined", "keysExamined");

    private ExplainCommands() {
    }

    static Document handle(MongoBackend backend, Channel channel, String database, Document query) {
        if (!(query.get("explain") instanceof Document)) {
            throw new MongoServerError(2, "BadValue", "explain takes a command document");
        }
        Document command = (Document) query.get("explain");
        // Any verbosity other than queryPlanner, including none, adds executionStats, but never an
        // allPlansExecution section; MongoDB defaults to allPlansExecution and includes that
        // section.
        boolean stats = !"queryPlanner".equals(query.get("verbosity"));
        synchronized (backend) {
            if (command.get("find") instanceof String) {
                Document reply = plan(backend, database, (String) command.get("find"), document(command.get("filter")),
                        document(command.get("sort")), number(command.get("skip")), Math.abs(number(command.get("limit"))),
                        document(command.get("projection")), stats);
                return reply.append("command", command).append("ok", 1.0);
            }
            if (command.get("aggregate") instanceof String && command.get("pipeline") instanceof List) {
                return aggregate(backend, channel, database, command, stats).append("ok", 1.0);
            }
        }
        throw new MongoServerError(2, "BadValue", "the stand-in explains find and aggregate only");
    }

    private static Document aggregate(MongoBackend backend, Channel channel, String database, Document command,
            boolean stats) {
        String collection = (String) command.get("aggregate");
        List<?> pipeline = (List<?>) command.get("pipeline");
        int first = !pipeline.isEmpty() && ((Document) pipeline.get(0)).containsKey("$match") ? 1 : 0;
        Document filter = first == 1 ? document(((Document) pipeline.get(0)).get("$match")) : new Document();
        // The $cursor plan covers only the leading $match, so no later $sort, $skip or $limit
        // appears inside it, whereas MongoDB can move such stages into the query.
        Document cursor = plan(backend, database, collection, filter, new Document(), 0, 0, new Document(), stats);
        List<Document> stages = new ArrayList<>();
        stages.add(counted(new Document("$cursor", cursor), cursor, stats));
        for (int i = first; i < pipeline.size(); i++) {
            Document stage = new Document((Document) pipeline.get(i));
            if (stats) {
                // Each stage's nReturned comes from rerunning the pipeline up to that stage with
                // an added $count, not from one execution; for [$match, $group] the $group stage
                // runs [$match, $group, $count].
                List<Object> prefix = new ArrayList<>(pipeline.subList(0, i + 1));
                prefix.add(new Document("$count", "n"));
                Document reply = backend.handleCommand(channel, database, "aggregate",
                        new Document("aggregate", collection).append("pipeline", prefix).append("cursor", new Document()));
                List<?> batch = (List<?>) ((Document) reply.get("cursor")).get("firstBatch");
                stage.append("nReturned", batch.isEmpty() ? 0L : ((Number) ((Document) batch.get(0)).get("n")).longValue());
            }
            stages.add(stage);
        }
        return new Document("explainVersion", "1").append("stages", stages).append("command", command);
    }

    /** The $cursor stage with the documents its query returned. */
    private static Document counted(Document stage, Document cursor, boolean stats) {
        if (stats) {
            stage.append("nReturned", ((Document) cursor.get("executionStats")).get("nReturned"));
        }
        return stage;
    }

    /** The queryPlanner (and executionStats) sections of a find on the collection. */
    private static Document plan(MongoBackend backend, String database, String name, Document filter, Document sort,
            long skip, long limit, Document projection, boolean stats) {
        long start = System.nanoTime();
        MongoCollection<?> collection = backend.resolveDatabase(database).resolveCollection(name, false);
        Document top;
        long matched = collection == null ? 0 : collection.count(filter, 0, 0);
        long keys = 0;
        long docs = 0;
        Index<?> index = collection == null ? null
                : collection.getIndexes().stream().filter(i -> i.canHandle(filter)).findFirst().orElse(null);
        if (collection == null) {
            top = stage("EOF", 0);
        } else if (index != null) {
            for (Object position : index.getPositions(filter)) {
                keys++;
            }
            // Every index key counts as one fetched document, so docsExamined always equals
            // keysExamined here.
            docs = keys;
            Document keyPattern = new Document();
            Document rest = new Document(filter);
            for (IndexKey key : index.getKeys()) {
                keyPattern.append(key.getKey(), key.isAscending() ? 1 : -1);
                rest.remove(key.getKey());
            }
            Document scan = stage("IXSCAN", keys).append("keyPattern", keyPattern).append("indexName", index.getName())
                    .append("direction", "forward").append("keysExamined", keys);
            top = stage("FETCH", matched).append("docsExamined", docs).append("inputStage", scan);
            if (!rest.isEmpty()) {
                top.append("filter", rest);
            }
        } else {
            docs = collection.count();
            top = stage("COLLSCAN", matched).append("filter", filter).append("direction", "forward").append("docsExamined", docs);
        }
        long returned = matched;
        // A sort always adds a SORT stage, even where the chosen index's order could supply it;
        // MongoDB's planner can drop the SORT stage in that case.
        if (!sort.isEmpty()) {
            top = stage("SORT", returned).append("sortPattern", sort).append("inputStage", top);
        }
        if (skip > 0) {
            returned = Math.max(0, returned - skip);
            top = stage("SKIP", returned).append("skipAmount", skip).append("inputStage", top);
        }
        if (limit > 0) {
            returned = Math.min(returned, limit);
            top = stage("LIMIT", returned).append("limitAmount", limit).append("inputStage", top);
        }
        if (!projection.isEmpty()) {
            top = stage("PROJECTION_DEFAULT", returned).append("transformBy", projection).append("inputStage", top);
        }
        Document reply = new Document("explainVersion", "1").append("queryPlanner", new Document("namespace", database + "." + name)
                .append("parsedQuery", filter).append("winningPlan", withoutCounters(top)).append("rejectedPlans", List.of()));
        if (stats) {
            reply.append("executionStats", new Document("executionSuccess", true).append("nReturned", returned)
                    .append("executionTimeMillis", (System.nanoTime() - start) / 1_000_000)
                    .append("totalKeysExamined", keys).append("totalDocsExamined", docs).append("executionStages", top));
        }
        return reply;
    }

    private static Document stage(String name, long returned) {
        return new Document("stage", name).append("nReturned", returned);
    }

    /** A copy of the plan without the measured counts, as the planner gives it. */
    private static Document withoutCounters(Document stage) {
        Document plan = new Document(stage);
        COUNTERS.forEach(plan::remove);
        if (plan.get("inputStage") instanceof Document) {
            plan.put("inputStage", withoutCounters((Document) plan.get("inputStage")));
        }
        return plan;
    }

    private static Document document(Object value) {
        return value instanceof Document ? (Document) value : new Document();
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
