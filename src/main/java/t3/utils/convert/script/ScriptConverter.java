/*
 * Builds a command Document from a query: a CollectionRef becomes a find command, an
 * AggregateQuery an aggregate command, and any other query raises IllegalArgumentException naming
 * its description. Options the query leaves unset are left out of the command rather than written
 * as defaults. The database name is appended last, under "$db", for both kinds.
 */
package t3.utils.convert.script;

import org.bson.Document;

import t3.utils.CollationUtils;
import t3.utils.query.command.AggregateQuery;
import t3.utils.query.command.CollectionAccess;
import t3.utils.query.command.CollectionRef;

/**
 * Turns a query into the database command it runs as, with its database under "$db": a find with
 * its filter, projection, sort, skip, limit, hint and collation, or an aggregate with its
 * pipeline, options and hint.
 */
public class ScriptConverter {

    /**
     * @throws IllegalArgumentException for a query that is neither a find nor an aggregate
     */
    public Document convert(CollectionAccess query) {
        Document command;
        if (query instanceof CollectionRef) {
            CollectionRef find = (CollectionRef) query;
            command = new Document("find", find.getCollection()).append("filter", find.filterDocument());
            if (find.projection() != null && !find.projection().isEmpty()) {
                command.append("projection", find.projection());
            }
            if (find.sort() != null && !find.sort().isEmpty()) {
                command.append("sort", find.sort());
            }
            // Skip and limit are written only when positive, so a value of 0 leaves the field out
            // of the command.
            if (find.skip() > 0) {
                command.append("skip", find.skip());
            }
            if (find.limit() > 0) {
                command.append("limit", find.limit());
            }
            if (find.hint() != null && !find.hint().isBlank()) {
                // a hint written as JSON is an index specification, other text an index name
                String hint = find.hint().trim();
                // For example the hint text "{ name: 1 }" becomes the document { name: 1 }, while
                // "name_1" stays a string that names the index.
                command.append("hint", hint.startsWith("{") ? Document.parse(hint) : hint);
            }
            if (find.getCollation() != null) {
                command.append("collation", CollationUtils.toDocument(find.getCollation().asDocument()));
            }
        } else if (query instanceof AggregateQuery) {
            AggregateQuery aggregate = (AggregateQuery) query;
            command = new Document("aggregate", aggregate.getCollection()).append("pipeline", aggregate.getPipeline());
            if (aggregate.getOptions() != null) {
                // The options are merged in as top-level fields of the command, beside aggregate
                // and pipeline.
                command.putAll(CollationUtils.optionsToDocument(aggregate.getOptions()));
            }
            if (aggregate.getHint() != null) {
                command.append("hint", aggregate.getHint());
            }
        } else {
            throw new IllegalArgumentException("A " + query.getDescription() + " query has no shell script");
        }
        return command.append("$db", query.getDatabase());
    }
}
