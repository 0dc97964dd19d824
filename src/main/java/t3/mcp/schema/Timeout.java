package t3.mcp.schema;

/**
 * A server-side time limit, in seconds.
 */
public record Timeout(int value) {
}
