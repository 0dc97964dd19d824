package t3.mcp.schema;

import org.bson.Document;

/**
 * What a bounded find reads: filter, sort and projection (either may be null), the page and the
 * server-side time limit.
 */
public record FindSpec(Document filter, Document sort, Document projection, Pagination pagination, Timeout timeout) {
}
