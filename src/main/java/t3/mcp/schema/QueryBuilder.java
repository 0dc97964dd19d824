package t3.mcp.schema;

import java.util.Objects;

import org.bson.Document;

/**
 * Fluent builder for {@link FindSpec}. The builder is created with the filter,
 * settable fields are configured via fluent setters, and {@link #build()}
 * creates the spec.
 */
public final class QueryBuilder {

    private final Document filter;
    private Document sort;
    private Document projection;
    /**
     * Sort and projection may remain null and are passed to FindSpec unchanged. Pagination and
     * timeout always hold a value.
     */
    private Pagination pagination = Pagination.defaults();
    private Timeout timeout = new Timeout(30);

    /**
     * Package-private constructor. The filter is mandatory, but sort and projection setters accept
     * null.
     */
    QueryBuilder(Document filter) {
        this.filter = Objects.requireNonNull(filter, "filter must not be null");
    }

    public QueryBuilder setSort(Document sort) {
        this.sort = sort;
        return this;
    }

    public QueryBuilder setProjection(Document projection) {
        this.projection = projection;
        return this;
    }

    public QueryBuilder setPagination(Pagination pagination) {
        // Null is rejected here, unlike in setSort and setProjection, so build never sees a
        // missing pagination.
        this.pagination = Objects.requireNonNull(pagination, "pagination must not be null");
        return this;
    }

    public QueryBuilder setTimeout(Timeout timeout) {
        this.timeout = Objects.requireNonNull(timeout, "timeout must not be null");
        return this;
    }

    public FindSpec build() {
        return new FindSpec(filter, sort, projection, pagination, timeout);
    }
}
