package t3.utils.query.command;

import static java.util.Objects.requireNonNull;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Aggregates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.query.aggregation.AggregationOperator;
import t3.utils.CollationUtils;
import t3.utils.ParsingException;
import t3.utils.connman.Connection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.plan.ExplainVerbosity;
import t3.utils.plan.PlanParseContext;
import t3.utils.plan.QueryPlan;
import t3.utils.results.CommandResults;

/**
 * This class wraps the MongoDB aggregation pipeline and all its stages. Some stages
 * like matchers, projections, sort fields, skip and limit can additionally be
 * tracked by name.
 *
 */
public class AggregateQuery extends CollectionAccess {

    /**
     * Default aggregation options.
     */
    private static final AggregationOptions DEFAULT_OPTIONS = AggregationOptions.builder()
            .build();

    /**
     * The underlying aggregation pipeline.
     */
    private List pipeline;

    /**
     * Holds references to interesting stages in the aggregation pipeline.
     */
    private Map namedStages = new HashMap<>();

    /**
     * Various limit-related options for the aggregation query.
     */
    private AggregationOptions options;

    /**
     * True indicates the query will be explained.
     */
    private boolean explainOnly = false;

    private BsonValue hint;

    /**
     * The default factory method used to create AggregateQuery instances.
     * @param database
     * @param collection
     * @return A new query with an empty pipeline.
     */
    public static AggregateQuery create(String database, String collection) {
        return new AggregateQuery(database, collection, new ArrayList<>(), DEFAULT_OPTIONS, false, null);
    }

    public static AggregateQuery createWithOptions(String database, String collection, List pipeline, AggregationOptions options) {
        return new AggregateQuery(database, collection, pipeline, options, false, null);
    }

    protected AggregateQuery(String database,
                             String collection,
                             List pipeline,
                             AggregationOptions options,
                             boolean explainOnly,
                             CommandList baseClassCommands) {
        // The aggregate command goes to the superclass first, making it the first command, which
        // isStateValid requires on every later add or remove. That command holds this same
        // pipeline list, so stages added later appear there too. The options are converted only
        // once here, and setOptions does not update the command.
        super(null,
              database,
              collection,
              new CommandList(new Command("aggregate", pipeline, CollationUtils.optionsToDocument(options))));
        this.pipeline = pipeline;
        this.options = options;
        this.explainOnly = explainOnly;
        if (baseClassCommands != null) {
            // Extra commands are appended after the aggregate command, and each one passes the
            // state check.
            baseClassCommands.forEach(this::addCommand);
        }
        setDisplayName("Aggregate Query");
    }

    public BsonValue getHint() {
        return hint;
    }

    /**
     * A string hint is an index name and is wrapped as {"$hint": name}. A document hint is an
     * index specification and is returned as is. Any other BsonValue throws.
     */
    public Bson getHintDocument() {
        if (hint != null) {
            if (hint instanceof BsonString) {
                return new Document("$hint", hint);
            }
            if (hint instanceof BsonDocument) {
                return (BsonDocument) hint;
            }
            throw new IllegalArgumentException("The hint must either be an index name or an index specification document");
        }
        return null;
    }

    public void setHint(BsonValue hint) {
        this.hint = hint;
    }

    public AggregationOptions getOptions() {
        return options;
    }

    public void setOptions(AggregationOptions options) {
        this.options = options;
    }

    public boolean isExplainOnly() {
        return explainOnly;
    }

    /**
     * Returns the underlying aggregation pipeline.
     * @return Aggregation pipeline.
     */
    public List getPipeline() {
        return pipeline;
    }

    /**
     * Appends a stage to the end of the pipeline.
     * @param operator The aggregation operator ("$group", "$match" etc.)
     * @param parameters The parameters taken from the operator itself
     * @return The added operation stage. You can later retrieve this stage using this instance.
     */
    public Document addStage(String operator, Object parameters) {
        // Unknown operators are only logged; the stage is still appended.
        if (AggregationOperator.fromOperatorName(operator) == null) {
            Logger.warn("unknown operator: " + operator);
        }

        // Special convenience case for $merge!
        if (operator.equals("$merge") && parameters instanceof String) {
            // A string $merge target goes through addDocumentStage, which expands it to the full
            // $merge form. The returned document is that expanded one, not a new Document built
            // here.
            return addDocumentStage(new Document().append(operator, parameters));
        }

        Document document = new Document(operator, parameters);
        pipeline.add(document);
        return document;
    }

    /**
     * Removes all pipeline stages with the specified operator. If no such stage exists, this method won't do anything.
     * @param operator The aggregation operator ("$group", "$match" etc.)
     * @return False if the a pipeline state for the specified operator could not be found.
     */
    public boolean removeStage(String operator) {
        requireNonNull(operator, "Cannot remove a null stage");
        if (AggregationOperator.fromOperatorName(operator) == null) {
            Logger.warn("unknown operator: " + operator);
        }
        // Every stage must be a Document. All stages with a non-null value under the operator key
        // are removed, not just the first; the result is true if at least one was.
        return pipeline.removeIf(ov -> ((org.bson.Document) ov).get(operator) != null);
    }

    /**
     * Appends a stage to the end of the pipeline. Sometimes this is easier
     * than {@link #addStage(String, Object)}, especially when dealing with
     * $merge operators that start with a document...
     * @param document The document to append to the pipeline.
     * @return The added operation stage. You can later retrieve this stage using this instance.
     */
    public Document addDocumentStage(Document document) {
        // Special convenience case for $merge!
        if (document.keySet().size() == 1 && document.containsKey("$merge")) {
            // Only a document with $merge as its single key and a string value is expanded;
            // anything else is appended unchanged. Aggregates.merge builds the stage, which is
            // rendered with the CollationUtils codec registry and turned back into a Document, so
            // the pipeline holds only Documents.
            if (document.get("$merge") instanceof String) {
                Bson bson = Aggregates.merge((String) document.get("$merge"));
                BsonDocument bd = bson.toBsonDocument(BsonDocument.class, CollationUtils.getCodecRegistry());
                Document reparsed = CollationUtils.toDocument(bd);
                pipeline.add(reparsed);return reparsed;
            }
        }

        pipeline.add(document);
        return document;
    }

    /**
     * Use when you want to attach a name to a particular aggregation operator. You can retrieve
     * the added stage using {@link #getNamedStage(String)} and supplying the name key.
     * @param name Name given to the pipeline stage.
     * @param operator The aggregation operator ("$group", "$match" etc.). See {@link #addStage(String, Object)}.
     * @param parameters The parameters taken from the operator itself
     */
    public void putStage(String name, String operator, Object parameters) {
        // Calling this again with the same name appends another stage and repoints the name, but
        // the earlier stage stays in the pipeline. For example, setLimit(10) then setLimit(5)
        // leaves both $limit stages.
        namedStages.put(name, addStage(operator, parameters));
    }

    /**
     * Retrieves a named pipeline stage.
     * @param name Name of the pipeline stage.
     * @return The named pipeline stage.
     */
    public Document getNamedStage(String name) {
        return (Document) namedStages.get(name);
    }

    /**
     * Convenience method to set the equivalent of the {@code query} argument of the {@code find}
     * family of commands. If the {@code filter} argument is set, a {@code $match} stage is appended and
     * stored under the name "query". If it is {@code null} or empty, the named "query" stage is set to an
     * empty document.
     * @param filter The query filter document.
     * @return This query.
     */
    public AggregateQuery setQueryFilter(Document filter) {
        if ((filter == null) || filter.isEmpty()) {
            // No $match stage is added. Only the named reference is reset, and any earlier $match
            // stays in the pipeline.
            namedStages.put("query", new Document());
        } else {
            putStage("query", "$match", filter);
        }
        return this;
    }

    /**
     * Convenience method to set the equivalent of the {@code projection} argument of the {@code find}
     * family of commands. If the {@code projection} argument is set, a {@code $project} stage is appended
     * and stored under the name "projection". If it is {@code null}, nothing happens.
     * @param projection The projection document.
     * @return This query.
     */
    public AggregateQuery setProjection(Document projection) {
        if (projection != null) {
            putStage("projection", "$project", projection);
        }
        return this;
    }

    /**
     * Convenience method to set the equivalent of the {@code sort} argument of the {@code find}
     * family of commands. If the {@code sort} argument is set, a {@code $sort} stage is appended
     * and stored under the name "sort". If it is {@code null}, nothing happens.
     * @param sort The sort document.
     * @return This query.
     */
    public AggregateQuery setSort(Document sort) {
        if (sort != null) {
            putStage("sort", "$sort", sort);
        }
        return this;
    }

    /**
     * Convenience method to set the equivalent of the {@code skip} argument of the {@code find}
     * family of commands. If the {@code skip} argument is greater than 0, a {@code $skip} stage is
     * appended and stored under the name "skip". If it is 0 or less, nothing happens.
     * @param skip Number of documents to skip.
     * @return This query.
     */
    public AggregateQuery setSkip(int skip) {
        // Stages follow call order. With 100 documents, setSkip(5).setLimit(10) returns 10
        // documents, while setLimit(10).setSkip(5) returns 5.
        if (skip > 0) {
            putStage("skip", "$skip", skip);
        }
        return this;
    }

    /**
     * Convenience method to set the equivalent of the {@code limit} argument of the {@code find}
     * family of commands. If the {@code limit} argument is greater than 0, a {@code $limit} stage is
     * appended and stored under the name "limit". If it is 0 or less, nothing happens.
     * @param limit Max number of documents to fetch.
     * @return This query.
     */
    public AggregateQuery setLimit(int limit) {
        if (limit > 0) {
            putStage("limit", "$limit", limit);
        }
        return this;
    }

    @Override
    public void onPrepare() {
        // empty
    }

    @Override
    protected void executeQuery() {
        MongoCollection collection = getMongoCollection();
        BsonDocument hintDocument = null;

        // Unlike getHintDocument, a hint of any other type is left out here instead of throwing.
        if (hint instanceof BsonString) {
            hintDocument = new BsonDocument("$hint", hint);
        } else if (hint instanceof BsonDocument) {
            hintDocument = (BsonDocument) hint;
        }

        // Runs with the stored options and hint. The result is only stored as an iterable, not
        // fetched here.
        AggregateIterable it = applyOptionsWithHint(collection.aggregate(pipeline), options, hintDocument);
        setResultIterable(it);
    }

    /**
     * Runs the explain command for this aggregation pipeline.
     * @return The parsed query plan.
     */
    @Override
    public QueryPlan explain(ExplainVerbosity explainVerbosity) {
        t3.utils.connman.Connection connection = getConnection();
        Document explainCommand = buildExplainCommand(getCollection(), pipeline, explainVerbosity, getOptions(), getHintDocument(), connection.getServerVersion());
        Document result = getMongoDatabase().runCommand(explainCommand);
        // A failed explain is only logged; the result is still parsed.
        if (!CommandResults.isOk(result)) {
            Logger.warn("Failed to retrieve explain result for aggregation pipeline");
        }
        return QueryPlan.parse(result, connection.getServerVersion(), new PlanParseContext(connection, null));
    }

    public static Document buildExplainCommand(String collection, List pipeline, ExplainVerbosity explainVerbosity,
            AggregationOptions options, Bson hint, ServerVersion version) {
        requireNonNull(pipeline);
        requireNonNull(collection);
        requireNonNull(explainVerbosity);
        Document aggregateCommand = new Document("aggregate", collection)
                .append("pipeline", pipeline);
        if (options != null) {
            // Options are merged first. A hint passed in then replaces any hint key from them, and
            // cursor is added only when they supply none.
            aggregateCommand.putAll(CollationUtils.optionsToDocument(options));
        }

        if (hint != null) {
            aggregateCommand.put("hint", hint);
        }

        aggregateCommand.putIfAbsent("cursor", new Document());

        // Servers before 3.6 take explain as a flag inside the aggregate command and get no
        // verbosity. Newer servers wrap the command in explain with a verbosity.
        Document explainCommand = version.isOlderThan(ServerVersion.of(3,6))
                ? aggregateCommand.append("explain", true)
                : new Document("explain", aggregateCommand).append("verbosity", explainVerbosity.getVerbosity());
        return explainCommand;
    }

    /**
     * A size operation is actually:
     * <code>db.collection.aggregate([{<pipeline>}, {$count: "count"}])</code>
     * which will return 1 document with 1 field named "count".
     * @throws MongoExecutionTimeoutException
     */
    @Override
    public long count(long timeLimitMs) throws MongoExecutionTimeoutException {
        long count = 0;
        Connection connection = getConnection();

        try {
            // Works on a copy, so the count stage and the removals never touch this query's
            // pipeline.
            AggregateQuery sizeQuery = copyQuery();
            String name = "count";
            // $count exists from 3.4 on; older servers get the equivalent $group below. Both yield
            // one document with a "count" field.
            if (connection.isServerVersionAtLeast(ServerVersion.of(3,4))) {
                sizeQuery.addStage("$count", name);
            } else {
                /* Even though this may look like magic, the operation
                 *   [{
                 *       "$group": {
                 *           "_id": null,
                 *           "count": {
                 *               "$sum": 1
                 *           }
                 *       }
                 *   }]
                 * puts every document into a single group identified by
                 * the value null. The field "count" of that group
                 * is increased by 1 for each document. Simple. */
                sizeQuery.addStage("$group", new Document("_id", null)
                        .append(name, new Document("$sum", 1)));
            }
            // Removing $out and $merge keeps the count from writing to a collection. Every such
            // stage is removed, after the count stage has been appended.
            if (sizeQuery.removeStage("$out")) {
                Logger.debug("AggregateQuery::getSize: Removed $out operator from aggregation pipeline");
            }
            if (sizeQuery.removeStage("$merge")) {
                Logger.debug("AggregateQuery::getSize: Removed $merge operator from aggregation pipeline");
            }
            // Modify limits, if required
            MongoCollection collection = getMongoCollection();
            AggregationOptions aggOptions = getOptions();
            long timeLimit = aggOptions.getMaxTime(MILLISECONDS);
            // A max time of 0 means no limit. The caller's limit applies when the options have
            // none, or when the caller's is shorter and non-zero. For example, options 5000 ms
            // with caller 2000 gives 2000; options 0 with caller 3000 gives 3000; options 5000
            // with caller 0 keeps 5000.
            if (timeLimit == 0 || (timeLimitMs != 0 && (timeLimitMs < timeLimit))) {
                // Set the time limit on the aggregation options
                aggOptions = toBuilder(aggOptions)
                        .maxTime(timeLimitMs, MILLISECONDS)
                        .build();
            }
            MongoCursor<Document> it = applyOptionsWithHint(collection.aggregate(sizeQuery.getPipeline()),
                    aggOptions,
                    getHintDocument()).iterator();
            // Only the first document is read. An empty result leaves the count at 0.
            while (it.hasNext()) {
                Document next = it.next();
                if (next.containsKey(name)) {
                    Number countInDoc = (Number) next.get(name);
                    count = countInDoc.longValue();
                }
                // Break in case there are more documents
                break;
            }
        } catch (CloneNotSupportedException e) {
            // ignore
        }

        // A failed copy is ignored and also yields 0.
        return count;
    }

    @Override
    protected boolean isStateValid() {
        return super.isStateValid() && (getFirstCommand().isAggregate());
    }

    public AggregateQuery copyQuery() throws CloneNotSupportedException {
        AggregateQuery query = (AggregateQuery) super.copyAsBase();

        try {
            // Options are copied so changing them on the copy does not affect this query. A parse
            // failure is reported as CloneNotSupportedException.
            query.options = CollationUtils.copyOptions(options);
        } catch (ParsingException e) {
            Logger.error("Unexpected parsing error when cloning aggregation options.");
            throw new CloneNotSupportedException();
        }
        query.explainOnly = explainOnly;

        // Requires the pipeline to be an ArrayList. The copy gets its own list and map, but the
        // stage Documents are shared, and its named stages point to those same Documents.
        query.pipeline = (List) ((ArrayList) pipeline).clone();
        query.namedStages = (Map) ((HashMap) namedStages).clone();

        return query;
    }

    @Override
    public String getDescription() {
        return "{ aggregation pipeline }";
    }
    
    /**
     * Verifies that every known operator of the pipeline can be executed on the
     * server version of the given connection.
     */
    @Override
    public void validateServerVersion(Connection connection) {
        for (Document stage : (List<Document>) pipeline) {
            // The first key of each stage is taken as its operator.
            String operator = (String) stage.keySet().iterator().next();
            AggregationOperator info = AggregationOperator.fromOperatorName(operator);
            if (info == null) {
                Logger.warn("unknown operator: " + operator);
                continue;
            }
            // Stops at the first stage the server version cannot run; unknown operators are
            // skipped.
            if (info.isInCompatibleVersion(connection.getServerVersion())) {
                ServerVersion minVersion = info.getMinMongoServerVersion();
                throw new RuntimeException(String.format(
                        "This query can only be executed on MongoDB server version %s or later.",
                        minVersion.getVersionString()));
            }
        }
    }
    
    public String getMinServerVersion() {
        // 2.0 is the floor, returned when the pipeline is empty or holds only unknown operators.
        ServerVersion minVersion = ServerVersion.of(2, 0);
        for (Document stage : (List<Document>) pipeline) {
            String operator = (String) stage.keySet().iterator().next();
            AggregationOperator info = AggregationOperator.fromOperatorName(operator);
            if (info != null && info.getMinMongoServerVersion().isNewerThan(minVersion)) {
                minVersion = info.getMinMongoServerVersion();
            }
        }
        return minVersion.getVersionString();
    }
    
    public boolean isEmpty() {
        return pipeline.isEmpty();
    }

    public static AggregateIterable applyOptions(AggregateIterable aggregationIterable, AggregationOptions options) {
        return applyOptionsWithHint(aggregationIterable, options, null);
    }

    public static AggregateIterable applyOptionsWithHint(AggregateIterable aggregationIterable, AggregationOptions options, Bson hint) {
        requireNonNull(aggregationIterable);
        requireNonNull(options);
        // allowDiskUse and maxTime are always set. The other options are set only when non-null,
        // so the iterable keeps its own defaults for those.
        aggregationIterable.allowDiskUse(options.getAllowDiskUse()).maxTime(options.getMaxTime(MILLISECONDS), MILLISECONDS);
        if (options.getBatchSize() != null) {
            aggregationIterable.batchSize(options.getBatchSize());
        }
        if (options.getBypassDocumentValidation() != null) {
            aggregationIterable.bypassDocumentValidation(options.getBypassDocumentValidation());
        }
        if (options.getCollation() != null) {
            aggregationIterable.collation(options.getCollation());
        }
        if (hint != null) {
            aggregationIterable.hint(hint);
        }
        return aggregationIterable;
    }

    /**
     * Carries over every option, so a caller can change just one, as count does with maxTime.
     */
    private static AggregationOptions.Builder toBuilder(AggregationOptions options) {
        return AggregationOptions.builder()
                .batchSize(options.getBatchSize())
                .allowDiskUse(options.getAllowDiskUse())
                .maxTime(options.getMaxTime(MILLISECONDS), MILLISECONDS)
                .bypassDocumentValidation(options.getBypassDocumentValidation())
                .collation(options.getCollation());
    }
    
    @Override
    public CollectionAccess copyAsBase() throws CloneNotSupportedException {
        // Every copy path goes through copyQuery, so the pipeline, named stages and options are
        // always copied too.
        return copyQuery();
    }
    
    @Override
    public QueryBase copy() throws CloneNotSupportedException {
        return copyQuery();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyQuery();
    }
}
