/*
 * Every command reaching the backend passes through handle, which bumps the per-backend counters
 * before any of the three answers is patched, so serverStatus always finds its map.
 */
package stubs.mongo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.bson.Document;

/**
 * STAND-IN part of {@link MongoStandIn}: the statistics fields mongo-java-server leaves out or
 * names otherwise. collStats gives its index sizes as indexSizes, as MongoDB does, with
 * totalIndexSize and capped; dbStats gains the number of views (kept in system.views);
 * serverStatus gains opcounters, counted here from the commands this stand-in has run since it
 * started (inserts by document, updates and deletes by statement, as MongoDB counts them).
 */
final class StatusCommands {

    /** Each stand-in's counters, by opcounters field. */
    private static final Map<MongoBackend, Map<String, AtomicLong>> OPCOUNTERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private StatusCommands() {
    }

    /**
     * Counts the command, then answers it when it is one of the three above; otherwise gives null
     * and the caller goes on.
     *
     * @param rest The backend's own answer to the command
     */
    static Document handle(MongoBackend backend, String database, String command, Document query,
            Supplier<Document> rest) {
        count(backend, command, query);
        switch (command) {
            case "collStats":
                return collStats(rest.get());
            case "dbStats":
                return dbStats(backend, database, rest.get());
            case "serverStatus":
                return serverStatus(OPCOUNTERS.get(backend), rest.get());
            default:
                return null;
        }
    }

    private static void count(MongoBackend backend, String command, Document query) {
        Map<String, AtomicLong> counters = OPCOUNTERS.computeIfAbsent(backend, b -> new ConcurrentHashMap<>());
        switch (command) {
            case "insert":
                add(counters, "insert", query.get("documents") instanceof List<?> list ? list.size() : 1);
                break;
            case "update":
                add(counters, "update", query.get("updates") instanceof List<?> list ? list.size() : 1);
                break;
            case "delete":
                add(counters, "delete", query.get("deletes") instanceof List<?> list ? list.size() : 1);
                break;
            case "find":
                add(counters, "query", 1);
                break;
            case "getMore":
                add(counters, "getmore", 1);
                break;
            default:
                add(counters, "command", 1);
        }
    }

    private static void add(Map<String, AtomicLong> counters, String counter, long n) {
        counters.computeIfAbsent(counter, c -> new AtomicLong()).addAndGet(n);
    }

    private static Document collStats(Document answer) {
        long total = 0;
        if (answer.remove("indexSize") instanceof Document sizes) {
            for (Object size : sizes.values()) {
                total += ((Number) size).longValue();
            }
            answer.put("indexSizes", sizes);
        }
        // totalIndexSize is the sum of indexSizes, and 0 when the backend gave none; MongoDB's
        // collStats also reports storage sizes such as totalSize, which are not added here.
        answer.put("totalIndexSize", total);
        answer.putIfAbsent("capped", false);
        return answer;
    }

    private static Document dbStats(MongoBackend backend, String database, Document answer) {
        MongoCollection<?> views = backend.resolveDatabase(database).resolveCollection("system.views", false);
        answer.put("views", views == null ? 0 : views.count());
        return answer;
    }

    private static Document serverStatus(Map<String, AtomicLong> counters, Document answer) {
        Document opcounters = new Document();
        for (String counter : new String[] {"insert", "query", "update", "delete", "getmore", "command"}) {
            AtomicLong n = counters.get(counter);
            opcounters.put(counter, n == null ? 0L : n.get());
        }
        answer.put("opcounters", opcounters);
        return answer;
    }
}
