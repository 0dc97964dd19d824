/*
 * Runs a find on one collection: fluent accessors set the filter text, projection, sort, hint,
 * skip, limit and collation, and the same settings become a driver find for reading, an explain
 * command for the plan, and count options for counting. The filter stays as text and is parsed
 * each time it is needed, so setQuery checks it first and then keeps the user's text unchanged.
 */
package t3.utils.query.command;

import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;

import t3.utils.connman.Connection;
import t3.utils.json.JsonParseException2;
import t3.utils.plan.ExplainVerbosity;
import t3.utils.plan.PlanParseContext;
import t3.utils.plan.QueryPlan;

/**
 * A find query on one collection: filter, projection, sort, hint, skip, limit and collation. The
 * filter is the query's JSON text as the user wrote it; an empty or blank filter matches all.
 */
public class CollectionRef extends CollectionAccess {

    /**
     * Starts as the empty JSON document, so a new reference matches every document.
     */
    private String filter = "{}";
    private Document projection;
    private Document sort;
    private String hint;
    private int skip;
    private int limit;
    private Collation collation;

    public CollectionRef(Connection connection, String database, String collection) {
        // The command list holds a single find command.
        super(connection, database, collection, new CommandList(new Command("find")));
        setDisplayName("Find Query");
    }

    public static CollectionRef of(Connection connection, String database, String collection) {
        return new CollectionRef(connection, database, collection);
    }

    public String database() {
        return getDatabase();
    }

    public String collection() {
        return getCollection();
    }

    public String filter() {
        return filter;
    }

    public CollectionRef filter(String filter) {
        this.filter = filter;
        return this;
    }

    public Document projection() {
        return projection;
    }

    public CollectionRef projection(Document projection) {
        this.projection = projection;
        return this;
    }

    public Document sort() {
        return sort;
    }

    public CollectionRef sort(Document sort) {
        this.sort = sort;
        return this;
    }

    /** The index hint: an index name, or an index specification as JSON. */
    public String hint() {
        return hint;
    }

    public CollectionRef hint(String hint) {
        this.hint = hint;
        return this;
    }

    public int skip() {
        return skip;
    }

    public CollectionRef skip(int skip) {
        this.skip = skip;
        return this;
    }

    /** 0 for no limit. */
    public int limit() {
        return limit;
    }

    public CollectionRef limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Collation getCollation() {
        return collation;
    }

    public CollectionRef collation(Collation collation) {
        this.collation = collation;
        return this;
    }

    /** The filter as a document; a blank filter is the empty one. Throws when it is not JSON. */
    public Document filterDocument() {
        // Parsed anew on every call; "  " gives the empty document and "{a: 1}" gives the document
        // with a equal to 1.
        return filter == null || filter.isBlank() ? new Document() : Document.parse(filter);
    }

    @Override
    public void onPrepare() {
        // Parses only so that a malformed filter throws before executeQuery; the result is
        // discarded.
        filterDocument();
    }

    @Override
    protected void executeQuery() {
        // A limit of 0 goes to the driver unchanged, and the server reads it as no limit; empty
        // projection or sort documents are left off.
        FindIterable<Document> find = getMongoCollection().find(filterDocument()).skip(skip).limit(limit);
        if (projection != null && !projection.isEmpty()) {
            find.projection(projection);
        }
        if (sort != null && !sort.isEmpty()) {
            find.sort(sort);
        }
        if (collation != null) {
            find.collation(collation);
        }
        // A JSON hint takes precedence over the text form: "{a: 1}" is sent as an index key
        // pattern, while " a_1 " is sent as the index name "a_1".
        Bson hintDocument = hintDocument();
        if (hintDocument != null) {
            find.hint(hintDocument);
        } else if (hint != null && !hint.isBlank()) {
            find.hintString(hint.trim());
        }
        setResultIterable(find);
    }

    /** A hint written as JSON is an index specification; other text is an index name. */
    private Bson hintDocument() {
        // Only a leading brace, after trimming, decides the form; text that starts with one but is
        // not valid JSON throws from Document.parse.
        return hint != null && hint.trim().startsWith("{") ? Document.parse(hint) : null;
    }

    @Override
    public QueryPlan explain(ExplainVerbosity explainVerbosity) {
        // Mirrors executeQuery's settings as a raw find command, except that a zero limit is left
        // out instead of being sent.
        Document find = new Document("find", getCollection()).append("filter", filterDocument()).append("skip", skip);
        if (limit > 0) {
            find.append("limit", limit);
        }
        if (sort != null && !sort.isEmpty()) {
            find.append("sort", sort);
        }
        if (projection != null && !projection.isEmpty()) {
            find.append("projection", projection);
        }
        if (collation != null) {
            find.append("collation", collation.asDocument());
        }
        Bson hintDocument = hintDocument();
        if (hintDocument != null) {
            find.append("hint", hintDocument);
        } else if (hint != null && !hint.isBlank()) {
            find.append("hint", hint.trim());
        }
        // The find is wrapped as {explain: find, verbosity: ...} and run on the query's database.
        Document result = getMongoDatabase().runCommand(new Document("explain", find).append("verbosity", explainVerbosity.getVerbosity()));
        return QueryPlan.parse(result, getConnection().getServerVersion(), new PlanParseContext(getConnection(), null));
    }

    @Override
    public long count(long timeLimitMs) throws MongoExecutionTimeoutException {
        // Counts with the same skip, limit and collation as the find; projection, sort and hint
        // are not passed.
        CountOptions options = new CountOptions().skip(skip).maxTime(timeLimitMs, TimeUnit.MILLISECONDS);
        if (limit > 0) {
            options.limit(limit);
        }
        if (collation != null) {
            options.collation(collation);
        }
        return getMongoCollection().countDocuments(filterDocument(), options);
    }

    @Override
    public String getDescription() {
        return "find";
    }

    @Override
    public void validateServerVersion(Connection connection) {
        // a find runs on every server version
    }

    /** Sets the filter, a JSON document ("" for all documents). */
    public void setQuery(String query) throws JsonParseException2 {
        // Parsed only to validate it: on a parse error the old filter stays, otherwise the raw
        // text is stored as written.
        parse(query);
        filter(query);
    }

    /** Sets the sort, a JSON document. */
    public void setSort(String sort) throws JsonParseException2 {
        sort(parse(sort));
    }

    /** Sets the limit, 0 for none. */
    public void setLimit(Integer limit) {
        limit(limit);
    }

    private static Document parse(String json) throws JsonParseException2 {
        try {
            return json.isBlank() ? new Document() : Document.parse(json);
        } catch (RuntimeException e) {
            // Any parse failure from the driver becomes a JsonParseException2 that carries its
            // message.
            throw new JsonParseException2(e.getMessage(), e);
        }
    }
}
