/*
 * Builds the field tree incrementally: recordFields walks a document's entries and creates a child
 * FieldStats on first sight, and record counts each value and its type, descending into
 * sub-documents and, when deep, into documents inside arrays. count is the values seen,
 * objectCount the documents held, and the probabilities divide one by the other.
 */
package t3.app.stats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.document.FieldType;
import t3.utils.transfer.DocumentConverter;

/**
 * A field seen by a schema analysis: how often it occurred, the types of its values and, for
 * sub-documents (and, in a deep analysis, documents inside arrays), the fields found in them.
 */
public class FieldStats extends BaseStats {
    private final String name;
    private final FieldStats parent;
    /** How many documents this field held, which its child fields occur in. */
    protected long objectCount;
    private final Map<String, FieldStats> fields = new LinkedHashMap<>();
    private final Map<FieldType, TypeStats> types = new LinkedHashMap<>();

    protected FieldStats(String name, FieldStats parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    public FieldStats getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /** The dotted path from the document's top, e.g. "address.city". */
    public String getPath() {
        // The root's name, the collection, is left out: a top-level field's path is just its name.
        return parent == null || parent.isRoot() ? name : parent.getPath() + "." + name;
    }

    public List<FieldStats> getFields() {
        return new ArrayList<>(fields.values());
    }

    public List<TypeStats> getTypes() {
        return new ArrayList<>(types.values());
    }

    /** The share of the parent's documents that hold this field, from 0 to 1. */
    public double getProbabilityInParent() {
        // Example: address held as a document 6 times, with city found in 3 of them, gives 0.5; no
        // parent, or a parent that never held a document, gives 1.
        return parent == null || parent.objectCount == 0 ? 1 : (double) count / parent.objectCount;
    }

    /** The share of the analysed documents that hold this field, from 0 to 1. */
    public double getGlobalProbability() {
        FieldStats root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        // Example: city in 3 of 10 analysed documents gives 0.3, however often address itself was
        // present.
        return root.count == 0 ? 0 : (double) count / root.count;
    }

    /** Counts one value of this field, and the fields of the documents it holds. */
    void record(Object value, boolean deep) {
        count++;
        FieldType type = value instanceof Document ? FieldType.OBJECT
                : value instanceof List ? FieldType.ARRAY : DocumentConverter.typeOf(value);
        // Each value increments exactly one type, so the type counts of a field always add up to
        // its count.
        types.computeIfAbsent(type, t -> new TypeStats(this, t)).count++;
        if (value instanceof Document) {
            recordFields((Document) value, deep);
        } else if (deep && value instanceof List) {
            // Only documents directly inside the array count; scalars and nested arrays are
            // skipped, and each document increments objectCount, so one array of two documents
            // adds 2.
            for (Object element : (List<?>) value) {
                if (element instanceof Document) {
                    recordFields((Document) element, true);
                }
            }
        }
    }

    /** Counts a document this field holds. */
    void recordFields(Document document, boolean deep) {
        objectCount++;
        document.forEach((key, value) -> fields.computeIfAbsent(key, k -> new FieldStats(k, this)).record(value, deep));
    }

    @Override
    protected BaseStats owner() {
        return parent;
    }
}
