package t3.mcp.schema;

/**
 * A collection's storage statistics from collStats, in bytes and documents.
 */
public record CollectionStorageStats(long storageSize, long totalIndexSize, long avgObjSize, long freeStorageSize,
        long count) {
}
