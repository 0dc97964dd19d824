/*
 * Re-runs a saved find query against a collection or view to produce the documents to export. The
 * JSON parts are parsed on each call; a blank part counts as an empty document, meaning no filter,
 * projection or sort. isFilterOnly lets ExportItemUtils decide whether mongodump can write the
 * query.
 */
package t3.utils.export.items;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import com.mongodb.client.FindIterable;

/**
 * A find query on a collection or view whose result is exported: its filter, projection and sort
 * (JSON), skip and limit (0 for none), cursor timeout and index hint (JSON or an index name; null
 * or empty for none). The query runs again for the export.
 */
public class FindQueryItem extends ExportItem {

    /**
     * Blank or null becomes an empty document, which matches every document.
     */
    private final String filter;
    private final String projection;
    private final String sort;
    private final int skip;
    private final int limit;
    private final boolean noCursorTimeout;
    private final String hint;

    public FindQueryItem(UUID connectionId, String databaseName, String collectionName, String filter,
            String projection, String sort, int skip, int limit, boolean noCursorTimeout, String hint) {
        super(connectionOf(connectionId), databaseName, collectionName);
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
        this.noCursorTimeout = noCursorTimeout;
        this.hint = hint;
    }

    @Override
    public Iterable<Document> documents() {
        // Each call builds a new cursor from the stored strings. A skip or limit of 0 means none
        // to MongoDB.
        FindIterable<Document> find = getConnection().getDatabase(getDatabaseName()).getCollection(getCollectionName())
                .find(parse(filter)).projection(parse(projection)).sort(parse(sort)).skip(skip).limit(limit)
                .noCursorTimeout(noCursorTimeout);
        if (StringUtils.isNotBlank(hint)) {
            // A hint whose trimmed text starts with "{" is parsed as an index key document, such
            // as {"a": 1}; any other text is used as an index name, such as a_1.
            find = hint.trim().startsWith("{") ? find.hint(Document.parse(hint)) : find.hintString(hint.trim());
        }
        return find;
    }

    public String getFilter() {
        // For display: a blank filter is shown as the match-all "{}".
        return StringUtils.isBlank(filter) ? "{}" : filter;
    }

    /** Whether the query only filters, as mongodump's --query can run it. */
    public boolean isFilterOnly() {
        // "{}" as projection or sort counts as empty, so a query with only a filter and "{}" for
        // the rest still passes.
        return parse(projection).isEmpty() && parse(sort).isEmpty() && skip == 0 && limit == 0;
    }

    private static Document parse(String json) {
        // Malformed JSON makes Document.parse throw, so documents() and isFilterOnly() fail for
        // such a query too.
        return StringUtils.isBlank(json) ? new Document() : Document.parse(json);
    }
}
