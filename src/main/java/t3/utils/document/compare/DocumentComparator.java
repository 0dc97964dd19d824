/*
 * Compares two documents by normalising each into plain maps, lists and values and then calling
 * equals. Maps are rebuilt as LinkedHashMaps, whose equals ignores entry order, while lists keep
 * their order. When collation is on, strings are lower-cased with Locale.ROOT. Example: {a: "X",
 * b: 1} and {b: 1, a: "x"} match with collation and differ without it.
 */
package t3.utils.document.compare;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bson.Document;

import app.comparison.ComparisonConfig;

/**
 * Whether two documents hold the same content: field order in sub-documents does not count; with
 * the configuration's collation, strings compare without case.
 */
public final class DocumentComparator {
    private DocumentComparator() {
    }

    public static boolean isMatch(Document source, Document target, ComparisonConfig config) {
        return normal(source, config.useCollation()).equals(normal(target, config.useCollation()));
    }

    /** The value with documents as maps and strings lower-cased when ignoring case. */
    private static Object normal(Object value, boolean ignoreCase) {
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, child) -> map.put(key, normal(child, ignoreCase)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(child -> list.add(normal(child, ignoreCase)));
            return list;
        }
        // Only values are lower-cased; keys keep their case, and other values compare by their own
        // equals, so an Integer 1 and a Long 1 differ.
        return ignoreCase && value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : value;
    }
}
