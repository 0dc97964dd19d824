/*
 * Mutable holder for three long totals covering data, storage and index sizes.
 */
package t3.mcp.schema;

class StorageSizes {
    long dataSize;
    long storageSize;
    long indexSize;
}
