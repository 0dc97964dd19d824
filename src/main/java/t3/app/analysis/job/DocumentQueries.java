/*
 * Turns a node picked in an analysis result into a MongoDB filter: a field node yields an $exists
 * test on its dotted path, a type node a $type test using TYPE_ALIASES. The filter is then
 * narrowed by a base query, the caller's if one is given, otherwise the query the analysis ran
 * with.
 */
package t3.app.analysis.job;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;

import app.utils.document.FieldType;
import t3.app.stats.BaseStats;
import t3.app.stats.CollectionStats;
import t3.app.stats.FieldStats;
import t3.app.stats.TypeStats;

/**
 * The drill-down queries of a schema analysis: the documents holding a field, or holding it with
 * one type of value, within the documents the analysis read.
 */
public final class DocumentQueries {
    /** The $type aliases of the types a value can have; the others are not queried by type. */
    private static final Map<FieldType, String> TYPE_ALIASES = Map.ofEntries(
            Map.entry(FieldType.STRING, "string"), Map.entry(FieldType.NUMBER, "double"),
            Map.entry(FieldType.NUMBER_INT, "int"), Map.entry(FieldType.NUMBER_LONG, "long"),
            Map.entry(FieldType.NUMBER_DECIMAL, "decimal"), Map.entry(FieldType.BOOLEAN, "bool"),
            Map.entry(FieldType.DATE, "date"), Map.entry(FieldType.TIMESTAMP, "timestamp"),
            Map.entry(FieldType.OBJECT_ID, "objectId"), Map.entry(FieldType.OBJECT, "object"),
            Map.entry(FieldType.ARRAY, "array"), Map.entry(FieldType.NULL, "null"),
            Map.entry(FieldType.BINARY, "binData"), Map.entry(FieldType.UUID, "binData"),
            Map.entry(FieldType.REGEX, "regex"), Map.entry(FieldType.CODE, "javascript"),
            Map.entry(FieldType.CODE_WITH_SCOPE, "javascriptWithScope"), Map.entry(FieldType.SYMBOL, "symbol"),
            Map.entry(FieldType.MIN_KEY, "minKey"), Map.entry(FieldType.MAX_KEY, "maxKey"),
            Map.entry(FieldType.UNDEFINED, "undefined"), Map.entry(FieldType.DBREF, "object"));

    private DocumentQueries() {
    }

    /**
     * The query for the node (a field: documents that have it; a type: documents whose field has a
     * value of that type), joined by $and with the base query, or the analysis's own query.
     */
    public static Document build(CollectionStats stats, BaseStats node, Optional baseQuery) {
        Document condition;
        if (node instanceof TypeStats) {
            TypeStats type = (TypeStats) node;
            // A type missing from the map gives a null alias and falls back to an $exists test on
            // the field. BINARY and UUID both map to binData, so a UUID query also matches other
            // binary values; DBREF is queried as object.
            String alias = TYPE_ALIASES.get(type.getType());
            condition = new Document(type.getField().getPath(),
                    alias == null ? new Document("$exists", true) : new Document("$type", alias));
        } else {
            // Any node that is not a TypeStats must be a FieldStats, otherwise the cast throws
            // ClassCastException.
            condition = new Document(((FieldStats) node).getPath(), new Document("$exists", true));
        }
        Object base = baseQuery.orElse(stats.getQuery());
        // Example: base {status:"A"} and the int type of address.zip give
        // {$and:[{status:"A"},{"address.zip":{$type:"int"}}]}; an empty or non-Document base
        // leaves the condition alone.
        if (base instanceof Document && !((Document) base).isEmpty()) {
            return new Document("$and", List.of(base, condition));
        }
        return condition;
    }
}
