package t3.mcp.schema;

import java.util.List;

import org.bson.Document;

/**
 * Every collection-scoped diagnostic in one: storage statistics, index definitions, index usage,
 * a document sample, and the failures of the steps that gave nothing (null).
 */
public record CollectionReport(CollectionStorageStats storage, List indexes, List<Document> indexStats,
        List<Document> sample, List failures) {
}
