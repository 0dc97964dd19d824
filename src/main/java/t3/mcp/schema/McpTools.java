/*
 * Builds the MCP server's tool list, where each tool pairs a name, a description and a JSON input
 * schema with a handler that reads a map of arguments. tool() wraps every handler so that its
 * return value is written out as JSON text and any exception becomes an error result, so handlers
 * reject bad input simply by throwing. Handlers resolve the connection through the registry on
 * every call and convert BSON documents to JSON-safe maps before returning them.
 */
package t3.mcp.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.modelcontextprotocol.server.McpServerFeatures.SyncToolSpecification;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import t3.analyzer.stats.CollectionStats;
import t3.mcp.server.ConnectionRegistry;
import t3.utils.connman.Connection;

/**
 * The tools the MCP server offers, each answering with JSON text: the allowed connections, find
 * with paging and time limit, aggregate, database sizes, collection counts, collection statistics,
 * indexes, and a schema summary of a sample.
 */
public final class McpTools {
    /**
     * Schema property fragments that tool() pastes inside the "properties" object. COLLECTION
     * starts with CONNECTION, so every collection tool also takes a connectionId.
     */
    private static final String CONNECTION = "\"connectionId\":{\"type\":\"string\"}";
    private static final String COLLECTION = CONNECTION
            + ",\"database\":{\"type\":\"string\"},\"collection\":{\"type\":\"string\"}";
    /**
     * Number of documents sampled for schema_summary.
     */
    private static final int SCHEMA_SAMPLE = 100;
    /**
     * One mapper serves all calls, since Jackson's ObjectMapper can be shared across threads once
     * configured.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private McpTools() {}

    /** The tools, answering for the connections of the registry. */
    public static List<SyncToolSpecification> create(ConnectionRegistry registry) {
        return List.of(
            tool("list_connections", "The connected MongoDB connections this server may use", "", args ->
                registry.list().stream().map(c -> Map.of("connectionId", c.getId().toString(), "name", c.toString()))
                    .toList()),
            tool("find", "Find documents of a collection (filter, sort, projection as JSON; skip, limit; timeout in s)",
                COLLECTION + ",\"filter\":{\"type\":\"string\"},\"sort\":{\"type\":\"string\"},"
                    + "\"projection\":{\"type\":\"string\"},\"skip\":{\"type\":\"integer\"},"
                    + "\"limit\":{\"type\":\"integer\"},\"timeout\":{\"type\":\"integer\"}", args -> {
                    // The filter is always passed to parseJsonFilter, while sort and projection
                    // are parsed only when given and otherwise stay null.
                    QueryBuilder builder = new QueryBuilder(ToolSupport.parseJsonFilter((String) args.get("filter"), "filter"))
                        .setSort(optionalJson(args, "sort"))
                        .setProjection(optionalJson(args, "projection"));
                    Pagination page = Pagination.defaults();
                    Integer skip = ToolSupport.toInteger(args.get("skip"));
                    Integer limit = ToolSupport.toInteger(args.get("limit"));
                    // Skip and limit fall back to the defaults one by one: for example, giving
                    // only limit 20 keeps the default skip with a limit of 20.
                    builder.setPagination(new Pagination(skip == null ? page.skip() : skip, limit == null ? page.limit() : limit));
                    Integer timeout = ToolSupport.toInteger(args.get("timeout"));
                    // A Timeout is set only when the caller gives one.
                    if (timeout != null) {
                        builder.setTimeout(new Timeout(timeout));
                    }
                    return toJson(CollectionOps.findDocuments(connection(registry, args), ref(args), builder.build()));
                }),
            tool("aggregate", "Run an aggregation pipeline (a JSON array of stages) on a collection",
                COLLECTION + ",\"pipeline\":{\"type\":\"string\"}", args -> {
                    List<Document> pipeline = new ArrayList<>();
                    // Document.parse reads only a JSON object, so the array is wrapped as the
                    // value of "p" and read back as a list. A stage that is not an object fails
                    // the cast and becomes an error result.
                    for (Object stage : Document.parse("{\"p\":" + args.get("pipeline") + "}").getList("p", Object.class)) {
                        pipeline.add((Document) stage);
                    }
                    return toJson(CollectionOps.aggregateDocuments(connection(registry, args), ref(args),
                        new AggregateSpec(null, null, null, pipeline)));
                }),
            tool("database_sizes", "The databases of a connection with their sizes on disk (-1: not read yet)",
                CONNECTION, args -> CollectionOps.listDatabaseSizes(connection(registry, args)).stream()
                    .map(size -> Map.of("name", size.name(), "size", size.bytes() < 0 ? "unknown" : ToolSupport.formatBytes(size.bytes()),
                        "empty", size.empty()))
                    .toList()),
            tool("count_collections", "How many collections a database holds",
                CONNECTION + ",\"database\":{\"type\":\"string\"}", args -> {
                    var count = CollectionOps.countCollections(connection(registry, args), (String) args.get("database"));
                    // An empty count becomes the text "unknown" rather than an error.
                    return count.isPresent() ? count.getAsLong() : "unknown";
                }),
            tool("collection_stats", "A collection's storage statistics, indexes, index use and a sample",
                COLLECTION, args -> {
                    CollectionReport report = CollectionOps.collectionReport(connection(registry, args), ref(args), 5);
                    // A LinkedHashMap keeps the keys in this order in the JSON and, unlike Map.of,
                    // accepts the null that each part has when its step failed.
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("storage", report.storage());
                    out.put("indexes", report.indexes() == null ? null : toJson(report.indexes()));
                    out.put("indexStats", report.indexStats() == null ? null : toJson(report.indexStats()));
                    out.put("sample", report.sample() == null ? null : toJson(report.sample()));
                    out.put("failures", report.failures());
                    return out;
                }),
            tool("indexes", "A collection's index definitions", COLLECTION,
                args -> toJson(CollectionOps.listIndexes(connection(registry, args), ref(args)))),
            tool("schema_summary", "The fields and types of a collection, from a sample of its documents", COLLECTION,
                args -> {
                    Connection connection = connection(registry, args);
                    CollectionRef ref = ref(args);
                    var sample = CollectionOps.sampleCollection(connection, ref, SCHEMA_SAMPLE);
                    // A failed sample ends the call with its error text, which tool() turns into
                    // an error result.
                    if (sample.isFailure()) {
                        throw new IllegalArgumentException(sample.getError());
                    }
                    // The total is the driver's estimated count, read from collection metadata
                    // rather than by counting documents.
                    long total = connection.getDatabase(ref.database()).getCollection(ref.collection()).estimatedDocumentCount();
                    return new CollectionSchemaReporter().summarize(
                        new CollectionStats(ref.database(), ref.collection(), total, sample.getValue()));
                }));
    }

    private static SyncToolSpecification tool(String name, String description, String properties,
            java.util.function.Function<Map<String, Object>, Object> handler) {
        McpSchema.Tool tool = McpSchema.Tool.builder().name(name).description(description)
            .inputSchema("{\"type\":\"object\",\"properties\":{" + properties + "}}").build();
        BiFunction<io.modelcontextprotocol.server.McpSyncServerExchange, McpSchema.CallToolRequest, CallToolResult> call =
            (exchange, request) -> {
                try {
                    // Missing arguments become an empty map, so every args.get yields null instead
                    // of failing.
                    Map<String, Object> args = request.arguments() == null ? Map.of() : request.arguments();
                    return new CallToolResult(JSON.writeValueAsString(handler.apply(args)), false);
                } catch (Exception e) {
                    // Failures are logged only at debug level, and the caller sees the exception's
                    // message.
                    Logger.debug(e, "MCP tool {} failed", name);
                    return ToolSupport.errorResult(e.getMessage());
                }
            };
        return SyncToolSpecification.builder().tool(tool).callHandler(call).build();
    }

    private static Connection connection(ConnectionRegistry registry, Map<String, Object> args) {
        // Whatever requireConnection throws for an unknown or missing id reaches tool() and
        // becomes an error result.
        return ToolSupport.requireConnection(registry, (String) args.get("connectionId"));
    }

    private static CollectionRef ref(Map<String, Object> args) {
        // A non-string value fails the cast here and also becomes an error result.
        return new CollectionRef((String) args.get("database"), (String) args.get("collection"));
    }

    private static Document optionalJson(Map<String, Object> args, String name) {
        Object value = args.get(name);
        return value == null ? null : ToolSupport.parseJsonFilter((String) value, name);
    }

    /** The documents as JSON-safe maps. */
    private static List<Map<String, Object>> toJson(List<?> documents) {
        // Each element must be a Document, or the cast fails.
        return documents.stream().map(document -> DocumentConverter.toJsonMap((Document) document)).toList();
    }
}
