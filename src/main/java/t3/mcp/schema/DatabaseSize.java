package t3.mcp.schema;

/**
 * A database's size on disk in bytes (-1 when unknown), and whether it is empty.
 */
public record DatabaseSize(String name, long bytes, boolean empty) {
}
