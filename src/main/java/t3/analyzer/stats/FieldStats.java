/*
 * Builds a schema tree recursively from raw values: each FieldStats groups a field's values by
 * type, recursing into sub-documents through fieldsOf and into array elements through a nested
 * "[]" field. Numeric types are merged under one NumericTypeStats when more than one occurs.
 * Presence is measured against the containers passed in, and each type's frequency against the
 * values the field actually had.
 */
package t3.analyzer.stats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.utils.document.FieldType;
import t3.utils.transfer.DocumentConverter;

/**
 * A field seen in sampled documents: its share of the documents it could be in and the types of
 * its values.
 */
public class FieldStats {
    private static final Set<FieldType> NUMBERS =
            Set.of(FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL);

    private final String name;
    private final double presence;
    private final List<TypeStats> types = new ArrayList<>();

    /** The field of the given values, found in values.size() of the containers it could be in. */
    FieldStats(String name, List<?> values, int containers) {
        this.name = name;
        // Example: a field found in 3 of 4 documents gets presence 0.75; zero containers gives 0
        // instead of dividing by zero.
        this.presence = containers == 0 ? 0 : (double) values.size() / containers;
        Map<FieldType, List<Object>> byType = new LinkedHashMap<>();
        for (Object value : values) {
            // Documents and lists are tested first so they always count as objects and arrays; all
            // other values take the type DocumentConverter reports.
            FieldType type = value instanceof Document ? FieldType.OBJECT
                    : value instanceof List ? FieldType.ARRAY : DocumentConverter.typeOf(value);
            byType.computeIfAbsent(type, t -> new ArrayList<>()).add(value);
        }
        List<TypeStats> numbers = new ArrayList<>();
        long numberCount = 0;
        for (Map.Entry<FieldType, List<Object>> entry : byType.entrySet()) {
            List<Object> typed = entry.getValue();
            // values is never empty here, as an entry exists only for a value seen; 2 strings and
            // 1 int give frequencies 2/3 and 1/3.
            double frequency = (double) typed.size() / values.size();
            if (entry.getKey() == FieldType.OBJECT) {
                types.add(new ObjectTypeStats(typed.size(), frequency, fieldsOf(typed)));
            } else if (entry.getKey() == FieldType.ARRAY) {
                List<Object> elements = new ArrayList<>();
                typed.forEach(array -> elements.addAll((List<?>) array));
                // The elements are their own containers, so the element field's presence is 1;
                // pooling [1,2] and [3] gives a field of 3 values.
                FieldStats element = elements.isEmpty() ? null : new FieldStats("[]", elements, elements.size());
                types.add(new ArrayTypeStats(typed.size(), frequency, element, (double) elements.size() / typed.size()));
            } else if (NUMBERS.contains(entry.getKey())) {
                numbers.add(new TypeStats(entry.getKey(), typed.size(), frequency));
                numberCount += typed.size();
            } else {
                types.add(new TypeStats(entry.getKey(), typed.size(), frequency));
            }
        }
        // A single numeric type is listed on its own, and two or more are wrapped together; either
        // way the number entry comes after all other types. Example: 2 ints, 1 long and 1 string
        // give NumericTypeStats with count 3 and frequency 3/4.
        if (numbers.size() == 1) {
            types.add(numbers.get(0));
        } else if (numbers.size() > 1) {
            types.add(new NumericTypeStats(numberCount, (double) numberCount / values.size(), numbers));
        }
    }

    /** The fields of the documents, in the order first seen. */
    static List<FieldStats> fieldsOf(List<?> documents) {
        // Linked maps keep keys in first-seen order across documents, so the field order follows
        // the sample.
        Map<String, List<Object>> values = new LinkedHashMap<>();
        for (Object document : documents) {
            ((Document) document).forEach((key, value) -> values.computeIfAbsent(key, k -> new ArrayList<>()).add(value));
        }
        List<FieldStats> fields = new ArrayList<>();
        // Each field's presence is measured against all the documents, so a key in 1 of 4 gets
        // 0.25; every item must be a Document, as each is cast.
        values.forEach((key, fieldValues) -> fields.add(new FieldStats(key, fieldValues, documents.size())));
        return fields;
    }

    public String getName() {
        return name;
    }

    /** The share, from 0 to 1, of the containing documents that hold this field. */
    public double getPresence() {
        return presence;
    }

    public List<TypeStats> getTypes() {
        return types;
    }

    /** The sub-document type of this field, or null when it never held one. */
    public ObjectTypeStats getObjectType() {
        // Returns the first object entry; there is at most one, since values are grouped by type.
        for (TypeStats type : types) {
            if (type instanceof ObjectTypeStats objectType) {
                return objectType;
            }
        }
        return null;
    }
}
