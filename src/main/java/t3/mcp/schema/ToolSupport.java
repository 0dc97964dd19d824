package t3.mcp.schema;

import io.modelcontextprotocol.spec.McpSchema;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;

import t3.utils.connman.Connection;
import app.utils.document.ResultDocument;

/**
 * Shared helpers for the MCP tool/resource handlers.
 *
 * <p>Everything is static; the class is a namespace, not a component.
 */
public class ToolSupport {

    /**
     * Units run largest first. formatBytes pairs index i with the threshold 2^(40 - 10i), so the
     * order must match.
     */
    private static final String[] SIZE_UNITS = {"TB", "GB", "MB", "KB"};

    private ToolSupport() {}

    /**
     * Parses a string into a {@link UUID}. Accepted as the connection
     * identifier passed around the MCP API.
     *
     * @throws IllegalArgumentException if {@code raw} is null, blank, or
     *                                  not a valid UUID string
     */
    public static UUID parseConnectionId(String raw) {
        if (raw == null || raw.isBlank()) {
            throw new IllegalArgumentException("connectionId is required");
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            // The parser's own message is replaced by one that echoes the raw input.
            throw new IllegalArgumentException("Invalid connectionId format: " + raw);
        }
    }

    /**
     * Builds an MCP error result with the standard {@code "Error: "} prefix.
     */
    public static McpSchema.CallToolResult errorResult(String message) {
        return new McpSchema.CallToolResult("Error: " + message, true);
    }

    /**
     * Coerces {@code value} to an {@link Integer}. Returns {@code null} when
     * {@code value} is null; throws {@link IllegalArgumentException} for any
     * non-numeric string.
     */
    public static Integer toInteger(Object value) {
        if (value == null) return null;
        if (value instanceof Integer integer) return integer;
        // Non-integer numbers truncate or wrap through intValue. For example, 3.9 becomes 3.
        if (value instanceof Number number) return number.intValue();
        try {
            // Strings must be whole integers. "3.5" or "abc" throws.
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Must be a number, got: " + value);
        }
    }

    public static Boolean toBoolean(Object value) {
        if (value == null) return null;
        if (value instanceof Boolean flag) return flag;
        // Only "true", ignoring case, yields true. Any other string, and any non-null, non-boolean
        // value, yields false.
        if (value instanceof String text) return Boolean.parseBoolean(text);
        return false;
    }

    /**
     * Resolves {@code raw} to a registered, connected {@link Connection}.
     *
     * @throws IllegalArgumentException if no registered connection matches or
     *                                  the connection is disconnected
     */
    public static Connection requireConnection(t3.mcp.server.ConnectionRegistry registry, String raw) {
        var id = parseConnectionId(raw);
        Optional<Connection> connection = registry.find(id);

        // A registered but disconnected connection is rejected the same way as an unknown id.
        if (connection.isEmpty() || !connection.get().isConnected()) {
            throw new IllegalArgumentException("Connection not found or not connected: " + raw);
        }

        return connection.get();
    }

    public static Document parseJsonFilter(String json, String paramName) {
        // A null or blank input yields an empty Document rather than an error.
        if (json != null && !json.isBlank()) {
            try {
                return Document.parse(json);
            } catch (Exception e) {
                throw new IllegalArgumentException(
                    String.format("Invalid JSON for %s: %s", paramName, e.getMessage()));
            }
        }
        return new Document();
    }

    public static long getLong(Document doc, String key) {
        Object v = doc.get(key);
        // A missing or non-numeric value reads as 0.
        return v instanceof Number n ? n.longValue() : 0;
    }

    /**
     * A missing path or non-numeric value reads as 0, so zero may mean absent.
     */
    public static long statLong(ResultDocument document, String path) {
        var value = document.getField(path);
        if (value == null) {
            return 0L;
        }
        var underlying = value.getValue();
        return underlying instanceof Number n ? n.longValue() : 0L;
    }

    /**
     * Human-readable byte size with {@code X.XX TB | GB | MB | KB | B} units.
     */
    public static String formatBytes(long bytes) {
        // For example, 1536 fails the TB, GB and MB thresholds, meets 1024, and prints "1.50 KB".
        // 1023 and negative values fall through to plain bytes.
        for (int i = 0; i < SIZE_UNITS.length; i++) {
            long threshold = 1L << (40 - i * 10);
            if (bytes >= threshold) {
                // Locale.US keeps the decimal separator a dot regardless of the default locale.
                return String.format(Locale.US, "%.2f %s", (double) bytes / threshold, SIZE_UNITS[i]);
            }
        }
        return bytes + " B";
    }
}
