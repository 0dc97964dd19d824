/*
 * Collects find settings on a fluent builder over one collection and runs them lazily: the first
 * hasNext or nextDocument opens one cursor, which later reads reuse. The same filter, sort and
 * projection can instead be put in front of an aggregation pipeline as stages, which runs at once
 * and is collected into a list.
 */
package t3.utils.query.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.Connection;

/**
 * A query on one collection, built step by step: a find with its filter, projection, sort, skip,
 * limit and time limit, read with a cursor; or, from the same filter, projection and sort, an
 * aggregation.
 */
public final class CollectionQuery {
    private final MongoCollection<Document> collection;
    private Document filter;
    private Document projection;
    private Document sort;
    /**
     * Zero for skip and limit, the field defaults, leaves the find unrestricted, since the server
     * reads a limit of 0 as no limit.
     */
    private int skip;
    private int limit;
    private int maxTimeSeconds;
    private MongoCursor<Document> cursor;

    private CollectionQuery(MongoCollection<Document> collection) {
        this.collection = collection;
    }

    /** A query on the collection of the connection's database. */
    public static CollectionQuery forCollection(Connection connection, String database, String collection) {
        return new CollectionQuery(connection.getDatabase(database).getCollection(collection));
    }

    public CollectionQuery find(Document filter, Document projection) {
        this.filter = filter;
        this.projection = projection;
        return this;
    }

    public CollectionQuery sort(Document sort) {
        this.sort = sort;
        return this;
    }

    public CollectionQuery skip(int skip) {
        this.skip = skip;
        return this;
    }

    public CollectionQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The time the server may spend, in seconds (0: no limit). */
    public CollectionQuery maxTime(int seconds) {
        this.maxTimeSeconds = seconds;
        return this;
    }

    public boolean hasNext() {
        return cursor().hasNext();
    }

    public Document nextDocument() {
        return cursor().next();
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }

    /** Runs the filter ($match), sort and projection ($project), then the pipeline; gives all results. */
    public List<Document> aggregate(List<Document> pipeline) {
        List<Document> stages = new ArrayList<>();
        // Unset or empty parts add no stage; with filter {a: 1} and sort {b: -1} the pipeline
        // starts [$match, $sort] and the caller's stages follow.
        if (filter != null && !filter.isEmpty()) stages.add(new Document("$match", filter));
        if (sort != null && !sort.isEmpty()) stages.add(new Document("$sort", sort));
        if (projection != null && !projection.isEmpty()) stages.add(new Document("$project", projection));
        stages.addAll(pipeline);
        // Runs at once and reads every result into memory, unlike the lazy find cursor.
        return collection.aggregate(stages).maxTime(maxTimeSeconds, TimeUnit.SECONDS).into(new ArrayList<>());
    }

    private MongoCursor<Document> cursor() {
        if (cursor == null) {
            // Built only once, so setters called after the first read do not change it; a null
            // filter becomes the empty document, which matches all documents.
            cursor = collection.find(filter == null ? new Document() : filter).projection(projection).sort(sort)
                    .skip(skip).limit(limit).maxTime(maxTimeSeconds, TimeUnit.SECONDS).iterator();
        }
        return cursor;
    }
}
