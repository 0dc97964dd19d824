/*
 * Turns analyzer CollectionStats into nested LinkedHashMaps and lists ready for JSON output.
 * summarize writes the collection header, then walks the root object's fields through a recursive
 * chain. convertFields filters by presence and depth, convertField names one type or lists
 * several, and addTypeDetails descends into objects, array elements and numeric subtypes, which
 * call convertFields again one level deeper. A SchemaStats created per summarize call is passed
 * down and counted into as fields are emitted; the reporter itself keeps no state between calls.
 */
package t3.mcp.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.analyzer.stats.ArrayTypeStats;
import t3.analyzer.stats.CollectionStats;
import t3.analyzer.stats.FieldStats;
import t3.analyzer.stats.NumericTypeStats;
import t3.analyzer.stats.ObjectTypeStats;
import t3.analyzer.stats.TypeStats;
import app.utils.document.FieldType;

/**
 * Converts collection statistics into a JSON-serializable summary Map.
 */
public class CollectionSchemaReporter {

    /**
     * convertFields returns an empty list once depth exceeds 10; root fields are depth 0, so at
     * most 11 nesting levels appear.
     */
    private static final int MAX_DEPTH = 10;
    /**
     * Fields whose presence falls below this value (0.1% once formatted) are dropped and not
     * counted in totalFields.
     */
    private static final double MIN_PRESENCE = 0.001;
    /**
     * Multiplying by PERCENT_FACTOR, rounding, then dividing by this factor turns a fraction into
     * a percent with one decimal: 0.12345 becomes round(123.45) = 123, then 12.3, shown as
     * "12.3%".
     */
    private static final double ROUNDING_FACTOR = 10.0;
    private static final int PERCENT_FACTOR = 1000;

    /**
     * Several FieldType constants collapse to one output name (the UUID variants all become uuid);
     * types missing from this map fall back in typeName to the lowercased FieldType text.
     */
    private static final Map<FieldType, String> TYPE_NAMES = Map.ofEntries(
        Map.entry(FieldType.OBJECT, "object"),
        Map.entry(FieldType.ARRAY, "array"),
        Map.entry(FieldType.STRING, "string"),
        Map.entry(FieldType.NUMBER, "double"),
        Map.entry(FieldType.NUMBER_INT, "int32"),
        Map.entry(FieldType.NUMBER_LONG, "int64"),
        Map.entry(FieldType.NUMBER_DECIMAL, "decimal128"),
        Map.entry(FieldType.BOOLEAN, "bool"),
        Map.entry(FieldType.DATE, "date"),
        Map.entry(FieldType.ISODATE, "date"),
        Map.entry(FieldType.TIMESTAMP, "timestamp"),
        Map.entry(FieldType.OBJECT_ID, "objectId"),
        Map.entry(FieldType.BINARY, "binary"),
        Map.entry(FieldType.HEXADECIMAL, "binary"),
        Map.entry(FieldType.REGEX, "regex"),
        Map.entry(FieldType.CODE, "code"),
        Map.entry(FieldType.CODE_WITH_SCOPE, "code"),
        Map.entry(FieldType.CODEWSCOPE, "code"),
        Map.entry(FieldType.NULL, "null"),
        Map.entry(FieldType.UNDEFINED, "undefined"),
        Map.entry(FieldType.DBREF, "dbref"),
        Map.entry(FieldType.MIN_KEY, "minKey"),
        Map.entry(FieldType.MIN_KEY_BRACE, "minKey"),
        Map.entry(FieldType.MAX_KEY, "maxKey"),
        Map.entry(FieldType.MAX_KEY_BRACE, "maxKey"),
        Map.entry(FieldType.MULTIPLE, "mixed"),
        Map.entry(FieldType.MIXED, "mixed"),
        Map.entry(FieldType.UUID, "uuid"),
        Map.entry(FieldType.LUUID, "uuid"),
        Map.entry(FieldType.CSUUID, "uuid"),
        Map.entry(FieldType.JUUID, "uuid"),
        Map.entry(FieldType.PYUUID, "uuid"),
        Map.entry(FieldType.SYMBOL, "symbol"),
        Map.entry(FieldType.NAN, "double"),
        Map.entry(FieldType.INFINITY, "double"),
        Map.entry(FieldType.PLUS_INFINITY, "double"),
        Map.entry(FieldType.MINUS_INFINITY, "double"),
        Map.entry(FieldType.FUNCTION, "code"),
        Map.entry(FieldType.TRUE, "bool"),
        Map.entry(FieldType.FALSE, "bool"),
        Map.entry(FieldType.UNKNOWN, "unknown")
    );

    /**
     * aborted is added only when true, so its absence means not aborted; fields and stats appear
     * only when the root field has object-type statistics.
     */
    public Map summarize(CollectionStats stats) {
        var summary = new LinkedHashMap<String, Object>();

        summary.put("database", stats.getDatabase());
        summary.put("collection", stats.getCollection());
        summary.put("docsAnalyzed", stats.getDocsAnalyzed());
        summary.put("totalDocs", stats.getTotalDocs());
        summary.put("durationMs", stats.getDurationMs());

        if (stats.isAborted()) {
            summary.put("aborted", true);
        }

        FieldStats rootField = stats.rootField;
        if (rootField != null) {
            ObjectTypeStats docStats = rootField.getObjectType();
            if (docStats != null) {
                // A fresh counter per call keeps totals from mixing between summaries;
                // convertFields fills it, and it is read only after the whole tree is converted.
                SchemaStats collector = new SchemaStats();
                summary.put("fields", convertFields(docStats.getFields(), 0, collector));

                var collectorStats = new LinkedHashMap<String, Object>();
                collectorStats.put("totalFields", collector.totalFields);
                collectorStats.put("fieldsWithMultipleTypes", collector.fieldsWithMultipleTypes);
                summary.put("stats", collectorStats);
            }
        }

        return summary;
    }

    /**
     * Besides the depth limit, it also stops on a null or empty field collection, which is how
     * leaf objects end the recursion.
     */
    private boolean isDepthExceeded(Collection<?> items, int depth) {
        return depth > MAX_DEPTH || items == null || items.isEmpty();
    }

    private List convertFields(Collection<FieldStats> fields, int depth, SchemaStats collector) {
        if (isDepthExceeded(fields, depth)) {
            return List.of();
        }

        var result = new ArrayList<Map<String, ?>>(fields.size());
        for (FieldStats stats : fields) {
            // Skipped fields never reach convertField, so they add nothing to the counters.
            if (stats.getPresence() < MIN_PRESENCE) {
                continue;
            }
            var fieldMap = convertField(stats, depth, collector);
            if (fieldMap != null) {
                result.add(fieldMap);
            }
        }
        return result;
    }

    private Map convertField(FieldStats field, int depth, SchemaStats collector) {
        // Counts every emitted field at every depth, including those nested inside array elements.
        collector.totalFields++;

        var map = new LinkedHashMap<String, Object>();
        map.put("name", field.getName());
        map.put("presence", Math.round(field.getPresence() * PERCENT_FACTOR) / ROUNDING_FACTOR + "%");

        Collection<TypeStats> types = field.getTypes();
        // Exactly one type gives a flat type entry; any other count, zero included, takes the list
        // branch and marks the field as a type conflict.
        if (types.size() == 1) {
            var type = types.iterator().next();
            map.put("type", typeName(type));
            addTypeDetails(map, type, depth, collector);
        } else {
            collector.fieldsWithMultipleTypes++;
            var typesList = new ArrayList<Map<String, ?>>(types.size());
            for (TypeStats type : types) {
                var typeInfo = new LinkedHashMap<String, Object>();
                typeInfo.put("type", typeName(type));
                // frequency uses the same one-decimal percent format as presence.
                typeInfo.put("frequency", Math.round(type.getFrequency() * PERCENT_FACTOR) / ROUNDING_FACTOR + "%");
                addTypeDetails(typeInfo, type, depth, collector);
                typesList.add(typeInfo);
            }
            map.put("types", typesList);
            map.put("hasTypeConflict", true);
        }

        return map;
    }

    /**
     * Only object, array and numeric statistics add details; other types contribute just their
     * name. The current depth is passed on, and the callee adds one when it recurses.
     */
    private void addTypeDetails(Map map, TypeStats type, int depth, SchemaStats collector) {
        if (type instanceof ObjectTypeStats objectType) {
            addObjectDetails(map, objectType, depth, collector);
        } else if (type instanceof ArrayTypeStats arrayType) {
            addArrayDetails(map, arrayType, depth, collector);
        } else if (type instanceof NumericTypeStats numericType) {
            addNumericDetails(map, numericType);
        }
    }

    /**
     * An object whose children are all filtered out, or which sits past the depth limit, gets no
     * fields key.
     */
    private void addObjectDetails(Map map, ObjectTypeStats objectType, int depth, SchemaStats collector) {
        List fields = convertFields(objectType.getFields(), depth + 1, collector);
        if (!fields.isEmpty()) {
            map.put("fields", fields);
        }
    }

    private void addArrayDetails(Map map, ArrayTypeStats arrayType, int depth, SchemaStats collector) {
        var elementInfo = convertArrayElement(arrayType, depth, collector);
        if (!elementInfo.isEmpty()) {
            map.put("arrayElements", elementInfo);
        }
    }

    /**
     * Lists each numeric subtype with a nonzero count using the lowercased FieldType text rather
     * than TYPE_NAMES. The list is added only when two or more subtypes are present, so a field of
     * a single numeric kind gets nothing extra.
     */
    private void addNumericDetails(Map map, NumericTypeStats numericType) {
        List present = new ArrayList<>();
        for (TypeStats type : numericType.getNumericTypes()) {
            if (type.getCount() > 0) {
                present.add(type.getFieldType().toString().toLowerCase());
            }
        }
        if (present.size() > 1) {
            map.put("numericTypes", present);
        }
    }

    /**
     * The map is empty when there is no element and no counted arrays, and addArrayDetails then
     * omits arrayElements.
     */
    private Map convertArrayElement(ArrayTypeStats arrayType, int depth, SchemaStats collector) {
        var result = new LinkedHashMap<String, Object>();

        FieldStats element = arrayType.getElement();
        if (element != null) {
            addElementType(result, element, depth, collector);
        }

        addAvgLength(result, arrayType);
        return result;
    }

    /**
     * One element type yields elementType, plus nested fields for objects; several yield a list of
     * names; zero types add nothing.
     */
    private void addElementType(Map result, FieldStats element, int depth, SchemaStats collector) {
        Collection<TypeStats> types = element.getTypes();
        if (types.size() == 1) {
            var type = types.iterator().next();
            result.put("elementType", typeName(type));
            addNestedFields(result, type, depth, collector);
        } else if (types.size() > 1) {
            addMixedElementTypes(result, types);
        }
    }

    /**
     * Only object elements recurse, so an array of arrays reports elementType array with no
     * further detail.
     */
    private void addNestedFields(Map result, TypeStats type, int depth, SchemaStats collector) {
        if (type instanceof ObjectTypeStats objectType) {
            List fields = convertFields(objectType.getFields(), depth + 1, collector);
            if (!fields.isEmpty()) {
                result.put("fields", fields);
            }
        }
    }

    /**
     * Names are not deduplicated, so two FieldTypes with the same output name, such as DATE and
     * ISODATE, appear twice.
     */
    private void addMixedElementTypes(Map result, Collection<TypeStats> types) {
        List typeNames = new ArrayList<>(types.size());
        for (var type : types) {
            typeNames.add(typeName(type));
        }
        result.put("elementTypes", typeNames);
        result.put("mixedTypes", true);
    }

    /**
     * Rounds to one decimal: an average of 2.345 becomes round(23.45) = 23, then 2.3. It is
     * skipped when no arrays were counted.
     */
    private void addAvgLength(Map result, ArrayTypeStats arrayType) {
        if (arrayType.getCount() > 0) {
            result.put("avgLength", Math.round(arrayType.getAverageLength() * ROUNDING_FACTOR) / ROUNDING_FACTOR);
        }
    }

    private String typeName(TypeStats type) {
        String name = TYPE_NAMES.get(type.getFieldType());
        return name != null ? name : type.getFieldType().toString().toLowerCase();
    }
}
