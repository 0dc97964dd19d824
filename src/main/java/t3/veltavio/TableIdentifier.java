package t3.veltavio;

/**
 * A table of a SQL database by its catalog, schema (null for the connection's own) and name.
 */
public record TableIdentifier(String catalogName, String schemaName, String tableName) {
}
