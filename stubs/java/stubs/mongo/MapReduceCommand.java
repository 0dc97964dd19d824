/*
 * Runs mapReduce in three steps: it reads the selected documents with find, evaluates the
 * functions in a fresh GraalVM JavaScript context for each command, and then returns the results
 * or writes them out.
 */
package stubs.mongo;

import java.util.ArrayList;
import java.util.List;

import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.wire.bson.BsonDecoder;
import de.bwaldvogel.mongo.wire.bson.BsonEncoder;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

/**
 * STAND-IN part of {@link MongoStandIn}: the mapReduce command, which mongo-java-server lacks. The
 * documents chosen by query, sort and limit are read with find; the given JavaScript map, reduce
 * and finalize functions run on them in GraalVM's JavaScript engine, as MongoDB runs them (reduce
 * only for keys with more than one value, finalize once per key). The results come back inline or
 * go into an output collection (replace, merge or reduce, optionally in another database).
 * Documents pass to the functions as relaxed extended JSON.
 */
final class MapReduceCommand {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    /** Groups the emitted values by key, reduces, finalizes; answers {results, emit, reduce} as JSON. */
    private static final String RUN = """
            (function(docs, mapSrc, reduceSrc, finalizeSrc, prior, scope) {
              Object.assign(globalThis, JSON.parse(scope)[0]);
              const map = eval('(' + mapSrc + ')');
              const reduce = eval('(' + reduceSrc + ')');
              const finalize = finalizeSrc ? eval('(' + finalizeSrc + ')') : null;
              const groups = new Map();
              let emits = 0, reduces = 0;
              globalThis.emit = function(key, value) {
                emits++;
                const id = JSON.stringify(key);
                if (!groups.has(id)) groups.set(id, {key: key, values: []});
                groups.get(id).values.push(value);
              };
              for (const doc of JSON.parse(docs)) map.call(doc);
              const before = new Map(JSON.parse(prior).map(d => [JSON.stringify(d._id), d.value]));
              const results = [];
              for (const [id, g] of groups) {
                if (before.has(id)) g.values.unshift(before.get(id));
                let value = g.values[0];
                if (g.values.length > 1) { reduces++; value = reduce(g.key, g.values); }
                if (finalize) value = finalize(g.key, value);
                results.push({_id: g.key, value: value});
              }
              const order = (a, b) => typeof a._id === 'number' && typeof b._id === 'number' ? a._id - b._id
                  : JSON.stringify(a._id) < JSON.stringify(b._id) ? -1 : JSON.stringify(a._id) > JSON.stringify(b._id) ? 1 : 0;
              return JSON.stringify({results: results.sort(order), emit: emits, reduce: reduces});
            })
            """;

    private MapReduceCommand() {
    }

    /** Runs the mapReduce command on the database's collection and answers as the server does. */
    static Document handle(MongoBackend backend, Channel channel, String database, Document query) {
        long start = System.currentTimeMillis();
        String collection = (String) query.get("mapReduce");
        List<Document> input = find(backend, channel, database, collection, query);
        Object out = query.get("out");
        Document outSpec = out instanceof Document ? (Document) out : new Document("replace", out);
        String mode = outSpec.containsKey("inline") ? "inline"
                : outSpec.containsKey("merge") ? "merge" : outSpec.containsKey("reduce") ? "reduce" : "replace";
        String outDb = (String) outSpec.getOrDefault("db", database);
        String outName = mode.equals("inline") ? null : (String) outSpec.get(mode);
        List<Document> prior = mode.equals("reduce")
                ? find(backend, channel, outDb, outName, new Document()) : List.of();

        Document run;
        try (Context js = Context.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build()) {
            // Documents reach the functions as relaxed extended JSON, so an ObjectId or a date is
            // a plain object such as {"$oid": ...}, not the ObjectId and Date values MongoDB
            // passes.
            String answer = js.eval("js", RUN).execute(toJson(input), code(query.get("map")), code(query.get("reduce")),
                    query.get("finalize") == null ? null : code(query.get("finalize")), toJson(prior),
                    toJson(List.of((Document) query.getOrDefault("scope", new Document()))))
                    .asString();
            run = fromJson(answer);
        } catch (PolyglotException e) {
            throw new MongoServerError(139, "JavaScriptError", "JavaScript execution failed: " + e.getMessage());
        }
        @SuppressWarnings("unchecked")
        List<Document> results = (List<Document>) run.get("results");

        Document answer = new Document();
        if (mode.equals("inline")) {
            answer.put("results", results);
        } else {
            write(backend, channel, outDb, outName, mode, results);
            answer.put("result", outSpec.containsKey("db") ? new Document("db", outDb).append("collection", outName) : outName);
        }
        answer.put("timeMillis", (int) (System.currentTimeMillis() - start));
        answer.put("counts", new Document("input", input.size()).append("emit", run.get("emit"))
                .append("reduce", run.get("reduce")).append("output", results.size()));
        Utils.markOkay(answer);
        return answer;
    }

    /** The documents of the collection that the query, sort and limit of the command select. */
    private static List<Document> find(MongoBackend backend, Channel channel, String database, String collection,
            Document query) {
        Document find = new Document("find", collection).append("filter", query.getOrDefault("query", new Document()));
        if (query.get("sort") != null) {
            find.append("sort", query.get("sort"));
        }
        if (query.get("limit") instanceof Number limit && limit.intValue() > 0) {
            find.append("limit", limit.intValue());
        }
        List<Document> found = new ArrayList<>();
        Document cursor = (Document) backend.handleCommand(channel, database, "find", find).get("cursor");
        found.addAll(batch(cursor.get("firstBatch")));
        while (((Number) cursor.get("id")).longValue() != 0) {
            cursor = (Document) backend.handleCommand(channel, database, "getMore",
                    new Document("getMore", cursor.get("id")).append("collection", collection)).get("cursor");
            found.addAll(batch(cursor.get("nextBatch")));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<Document> batch(Object batch) {
        return (List<Document>) batch;
    }

    /** Puts the results into the output collection: replacing its documents, or merged by _id. */
    private static void write(MongoBackend backend, Channel channel, String database, String collection, String mode,
            List<Document> results) {
        if (mode.equals("replace")) {
            // In replace mode the delete and the insert are two separate commands, so the output
            // collection is briefly empty between them; MongoDB instead builds the output in a
            // temporary collection and renames it into place.
            backend.handleCommand(channel, database, "delete", new Document("delete", collection)
                    .append("deletes", List.of(new Document("q", new Document()).append("limit", 0))));
            if (!results.isEmpty()) {
                backend.handleCommand(channel, database, "insert",
                        new Document("insert", collection).append("documents", results));
            }
            return;
        }
        List<Document> updates = new ArrayList<>();
        for (Document result : results) {
            updates.add(new Document("q", new Document("_id", result.get("_id"))).append("u", result)
                    .append("upsert", true));
        }
        if (!updates.isEmpty()) {
            backend.handleCommand(channel, database, "update", new Document("update", collection).append("updates", updates));
        }
    }

    private static String code(Object function) {
        return function instanceof BsonJavaScript ? ((BsonJavaScript) function).getCode() : String.valueOf(function);
    }

    /** The documents as a JSON array, in relaxed extended JSON. */
    private static String toJson(List<Document> documents) {
        List<String> json = new ArrayList<>();
        for (Document document : documents) {
            ByteBuf buffer = Unpooled.buffer();
            BsonEncoder.encodeDocument(document, buffer);
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            json.add(new RawBsonDocument(bytes).toJson(JSON));
        }
        return "[" + String.join(",", json) + "]";
    }

    /** A JSON document (extended JSON values understood) as a stand-in document. */
    private static Document fromJson(String json) {
        RawBsonDocument raw = new RawBsonDocument(org.bson.Document.parse(json), new DocumentCodec());
        return BsonDecoder.decodeBson(Unpooled.wrappedBuffer(raw.getByteBuffer().asNIO()));
    }
}
