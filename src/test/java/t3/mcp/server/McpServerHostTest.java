/*
 * Runs McpServerHost against a MongoStandIn server through the SDK's streamable-HTTP client. With
 * a temporary and empty home, startIfAllowed refuses to run. The main test starts the server on a
 * free port, scoped to one connection by id. It then checks the tool list, find with a filter and
 * sort, schema_summary statistics, and the error result for an unknown connection. text takes a
 * call's first content item as text.
 */
package t3.mcp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.client.transport.HttpClientStreamableHttpTransport;
import io.modelcontextprotocol.spec.McpSchema;
import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;

/** The MCP server through the SDK's own client, on the MongoDB stand-in. */
class McpServerHostTest {
    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void pointHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void withNothingStoredTheServerIsRefused() {
        // With nothing stored under the temporary home, the check fails and no server is left
        // running.
        assertFalse(McpServerHost.startIfAllowed());
        assertFalse(McpServerHost.isRunning());
    }

    @Test
    void findAndSchemaSummaryAnswerWithTheStandInsDocumentsAndFields() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = ConnectionManager.getInstance().connect(info);
            // The prices are 2 and 4 as integers and 3.5 as a double, and only ink has tags, so
            // both number types and a one-in-three field appear in the summary.
            connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("name", "pen").append("price", 2),
                new Document("_id", 2).append("name", "ink").append("price", 3.5).append("tags", List.of("blue")),
                new Document("_id", 3).append("name", "pad").append("price", 4)));
            // Port 0 makes start pick a free port and return it; the client URL is built from that
            // port.
            int port = McpServerHost.start(0, new ConnectionRegistry(Set.of(connection.getId())));
            McpSyncClient client = McpClient.sync(HttpClientStreamableHttpTransport.builder("http://127.0.0.1:" + port).endpoint("/mcp").build())
                .requestTimeout(Duration.ofSeconds(10)).build();
            try {
                // MCP requires the initialize handshake before any other request.
                client.initialize();
                List<String> tools = client.listTools().tools().stream().map(McpSchema.Tool::name).toList();
                assertTrue(tools.containsAll(List.of("find", "aggregate", "collection_stats", "schema_summary")), tools.toString());
                String id = connection.getId().toString();

                // The filter and sort go in as JSON strings. price > 3 keeps ink (3.5) and pad
                // (4), and _id descending puts 3 first.
                String found = text(client.callTool(new McpSchema.CallToolRequest("find", Map.of("connectionId", id,
                    "database", "shop", "collection", "items", "filter", "{\"price\": {\"$gt\": 3}}", "sort", "{\"_id\": -1}"))));
                // The result is compact JSON, with each document's fields in stored order.
                assertEquals("[{\"_id\":3,\"name\":\"pad\",\"price\":4},{\"_id\":2,\"name\":\"ink\",\"price\":3.5,\"tags\":[\"blue\"]}]", found);

                String schema = text(client.callTool(new McpSchema.CallToolRequest("schema_summary", Map.of("connectionId", id,
                    "database", "shop", "collection", "items"))));
                // A presence of 33.3% is one document out of the three analysed having tags.
                assertTrue(schema.contains("\"docsAnalyzed\":3"), schema);
                assertTrue(schema.contains("{\"name\":\"tags\",\"presence\":\"33.3%\",\"type\":\"array\",\"arrayElements\":{\"elementType\":\"string\",\"avgLength\":1.0}}"), schema);
                // the sample comes in any order, and so do the number types
                assertTrue(schema.matches(".*\"numericTypes\":\\[\"(int32\",\"double|double\",\"int32)\"\\].*"), schema);

                // A random id matches no connection, so the tool returns an error result instead
                // of throwing.
                McpSchema.CallToolResult refused = client.callTool(new McpSchema.CallToolRequest("find",
                    Map.of("connectionId", java.util.UUID.randomUUID().toString(), "database", "shop", "collection", "items")));
                assertTrue(refused.isError() && text(refused).startsWith("Error: Connection not found"), text(refused));
            } finally {
                // The client closes first, then the server stops, then the connection it used is
                // closed.
                client.closeGracefully();
                McpServerHost.stop();
                ConnectionManager.getInstance().disconnect(connection);
            }
            // Checked after stop to show that no server is left for other tests.
            assertFalse(McpServerHost.isRunning());
        }
    }

    private static String text(McpSchema.CallToolResult result) {
        // The first content item is assumed to be TextContent; any other type throws
        // ClassCastException.
        return ((McpSchema.TextContent) result.content().get(0)).text();
    }
}
