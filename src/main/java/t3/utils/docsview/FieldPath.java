/*
 * Splits a dotted field name into its names and walks a document along them, into maps by key and
 * lists by index. Paths are immutable and compare by their names, so they work as map keys.
 */
package t3.utils.docsview;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The path of a field in a document: its names from the top level down, written with dots.
 */
public final class FieldPath {

    private final List<String> names;

    private FieldPath(List<String> names) {
        this.names = names;
    }

    /** The path of "a.b.c". */
    public static FieldPath of(String dotted) {
        // String.split drops trailing empty names, so "a.b." gives the same path as "a.b".
        return new FieldPath(List.copyOf(Arrays.asList(dotted.split("\\."))));
    }

    /** The last name of the path. */
    public String getName() {
        return names.get(names.size() - 1);
    }

    public boolean isTopLevel() {
        return names.size() == 1;
    }

    /**
     * The value at this path in the document, or empty when a part of the path is missing. A
     * number steps into an array, as in "tags.0".
     */
    public Optional<Object> valueIn(Map<String, Object> document) {
        Object value = document;
        for (String name : names) {
            // An index step needs a list, one to nine digits and a position inside the list; nine
            // digits keeps parseInt from overflowing. Otherwise the name is tried as a map key, so
            // "tags.5" on a three-element list gives empty.
            if (value instanceof List && name.matches("\\d{1,9}") && Integer.parseInt(name) < ((List<?>) value).size()) {
                value = ((List<?>) value).get(Integer.parseInt(name));
                continue;
            }
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(name)) {
                return Optional.empty();
            }
            value = ((Map<?, ?>) value).get(name);
        }
        // A field stored as null also gives empty.
        return Optional.ofNullable(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldPath && ((FieldPath) o).names.equals(names);
    }

    @Override
    public int hashCode() {
        return names.hashCode();
    }

    @Override
    public String toString() {
        return String.join(".", names);
    }
}
