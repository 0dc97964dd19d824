package t3.mcp.schema;

/**
 * A collection an MCP tool works on: its database and its name.
 */
public record CollectionRef(String database, String collection) {
}
