package t3.mcp.schema;

import java.util.List;

import org.bson.Document;

/**
 * An aggregation: the filter, projection and sort put before the pipeline's stages (each may be
 * null).
 */
public record AggregateSpec(Document filter, Document projection, Document sort, List<Document> pipeline) {
}
