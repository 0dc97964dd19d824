/*
 * Lists the MongoDB aggregation stages, each with its exact operator name, the minimum server
 * version for the stage and a one-line definition. Look up a stage by its name with
 * fromOperatorName. Check whether a connected server can run the stage with isInCompatibleVersion,
 * which compares the server's version with the stage's minimum.
 */
package t3.eldanex.gui.query.aggregation;

import t3.utils.connman.version.ServerVersion;

/**
 * The stages of a MongoDB aggregation pipeline, each with its operator name, the first server
 * version that runs it, and a one-line definition.
 */
public enum AggregationOperator {
    /**
     * The constants are in alphabetical order of operator name. No two names are the same, so the
     * lookup in fromOperatorName never has more than one match to choose from.
     */
    ADDFIELDS("$addFields", ServerVersion.of(3, 4), "Adds new fields to documents."),
    BUCKET("$bucket", ServerVersion.of(3, 4), "Categorizes documents into groups, called buckets, based on an expression and specified bucket boundaries."),
    BUCKETAUTO("$bucketAuto", ServerVersion.of(3, 4), "Categorizes documents into a specified number of groups, called buckets, with boundaries determined automatically."),
    COLLSTATS("$collStats", ServerVersion.of(3, 4), "Returns statistics regarding a collection or view."),
    COUNT("$count", ServerVersion.of(3, 4), "Returns a count of the number of documents at this stage of the pipeline."),
    CURRENTOP("$currentOp", ServerVersion.of(3, 6), "Returns information on active and dormant operations of the deployment."),
    DENSIFY("$densify", ServerVersion.of(5, 1), "Creates new documents in a sequence of documents where certain values in a field are missing."),
    DOCUMENTS("$documents", ServerVersion.of(5, 1), "Returns literal documents from input values."),
    FACET("$facet", ServerVersion.of(3, 4), "Processes multiple aggregation pipelines within a single stage on the same set of input documents."),
    FILL("$fill", ServerVersion.of(5, 3), "Populates null and missing field values within documents."),
    GEONEAR("$geoNear", ServerVersion.of(2, 4), "Returns documents in order of nearest to farthest from a specified point."),
    GRAPHLOOKUP("$graphLookup", ServerVersion.of(3, 4), "Performs a recursive search on a collection."),
    GROUP("$group", ServerVersion.of(2, 2), "Groups input documents by a specified identifier expression and applies the accumulator expressions to each group."),
    INDEXSTATS("$indexStats", ServerVersion.of(3, 2), "Returns statistics regarding the use of each index for the collection."),
    LIMIT("$limit", ServerVersion.of(2, 2), "Passes the first n documents unmodified to the pipeline."),
    LISTLOCALSESSIONS("$listLocalSessions", ServerVersion.of(3, 6), "Lists the sessions cached in memory by the mongod or mongos instance."),
    LISTSAMPLEDQUERIES("$listSampledQueries", ServerVersion.of(7, 0), "Lists sampled queries for all collections or a specific collection."),
    /**
     * This is the only stage whose minimum version has a patch part: 6.0.7, not 6.0.
     */
    LISTSEARCHINDEXES("$listSearchIndexes", ServerVersion.of(6, 0, 7), "Returns information about existing Atlas Search indexes on a specified collection."),
    LISTSESSIONS("$listSessions", ServerVersion.of(3, 6), "Lists all sessions stored in the system.sessions collection."),
    LOOKUP("$lookup", ServerVersion.of(3, 2), "Performs a left outer join to another collection in the same database."),
    MATCH("$match", ServerVersion.of(2, 2), "Filters the documents to pass only those that match the specified conditions."),
    MERGE("$merge", ServerVersion.of(4, 2), "Writes the resulting documents of the pipeline to a collection, merging them with existing documents."),
    OUT("$out", ServerVersion.of(2, 6), "Writes the resulting documents of the pipeline to a collection, replacing its contents."),
    PLANCACHESTATS("$planCacheStats", ServerVersion.of(4, 2), "Returns plan cache information for a collection."),
    PROJECT("$project", ServerVersion.of(2, 2), "Reshapes each document in the stream, such as by adding new fields or removing existing fields."),
    REDACT("$redact", ServerVersion.of(2, 6), "Restricts the content of each document based on information stored in the documents themselves."),
    REPLACEROOT("$replaceRoot", ServerVersion.of(3, 4), "Replaces a document with the specified embedded document."),
    REPLACEWITH("$replaceWith", ServerVersion.of(4, 2), "Replaces a document with the specified embedded document; an alias for $replaceRoot."),
    SAMPLE("$sample", ServerVersion.of(3, 2), "Randomly selects the specified number of documents from its input."),
    SEARCH("$search", ServerVersion.of(4, 2), "Performs a full-text search of the field or fields in an Atlas collection."),
    SET("$set", ServerVersion.of(4, 2), "Adds new fields to documents; an alias for $addFields."),
    SETWINDOWFIELDS("$setWindowFields", ServerVersion.of(5, 0), "Groups documents into windows and applies one or more operators to the documents in each window."),
    SKIP("$skip", ServerVersion.of(2, 2), "Skips the first n documents and passes the remaining documents unmodified to the pipeline."),
    SORT("$sort", ServerVersion.of(2, 2), "Reorders the document stream by a specified sort key."),
    SORTBYCOUNT("$sortByCount", ServerVersion.of(3, 4), "Groups incoming documents by an expression, then counts and sorts the groups by count."),
    UNIONWITH("$unionWith", ServerVersion.of(4, 4), "Combines the results of the pipeline with the documents of another collection."),
    UNSET("$unset", ServerVersion.of(4, 2), "Removes or excludes fields from documents."),
    UNWIND("$unwind", ServerVersion.of(2, 2), "Deconstructs an array field from the input documents to output a document for each element.");

    /**
     * The name as it appears in a pipeline, including the leading "$", as in "$match".
     */
    private final String operatorName;
    /**
     * The minimum server version for the stage, compared by isInCompatibleVersion.
     */
    private final ServerVersion minMongoServerVersion;
    private final String definition;

    AggregationOperator(String operatorName, ServerVersion minMongoServerVersion, String definition) {
        this.operatorName = operatorName;
        this.minMongoServerVersion = minMongoServerVersion;
        this.definition = definition;
    }

    /**
     * The stage of that operator name ("$match"), or null for a name that is no known stage.
     */
    public static AggregationOperator fromOperatorName(String operatorName) {
        // Linear scan over all the constants, using case-sensitive equals. "$Match" returns null,
        // and so does a null name, because equals(null) is false.
        for (AggregationOperator operator : values()) {
            if (operator.operatorName.equals(operatorName)) {
                return operator;
            }
        }
        // An unknown name returns null and does not throw, so callers must check the result.
        return null;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getDefinition() {
        return definition;
    }

    public ServerVersion getMinMongoServerVersion() {
        return minMongoServerVersion;
    }

    /**
     * True when a server of the given version is too old to run this stage.
     */
    public boolean isInCompatibleVersion(ServerVersion serverVersion) {
        // The argument order matters: the server's version is the receiver and the stage's minimum
        // is the argument. For example, a 4.0 server asked about $merge (4.2) returns true.
        // Swapping the two would invert the answer. A null serverVersion throws
        // NullPointerException.
        return serverVersion.isOlderThan(minMongoServerVersion);
    }
}
