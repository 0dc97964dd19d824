/*
 * Builds a schema from sample documents by merging them all into one tree of DocumentBase nodes,
 * one node per field path. analyze feeds each document to mergeFields, which reuses or makes a
 * node for each field, and mergeValue, which descends into sub-documents and arrays. count tallies
 * on each node the types seen and the kind of container each was found in.
 * SchemaField.createFieldList then reads the finished tree.
 */
package t3.utils;

import java.util.List;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentBase;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.attribute.TypeAttribute;
import t3.utils.sqlexport.schema.SchemaField;

/**
 * Infers the schema of sampled documents: their fields are merged into one tree whose nodes carry
 * the types each field was seen with ({@link TypeAttribute}), and {@link SchemaField} builds the
 * schema from it.
 */
public final class SchemaAnalyzer {

    /** Name of the node that gathers the types of an array's values that are not documents. */
    private static final String ELEMENTS = DocumentNode.ARRAY_ELEMENTS;

    private SchemaAnalyzer() {
    }

    /**
     * The schema of the documents, as a root field of the name.
     *
     * @param multiType   a field takes the types it was seen with, not one merged type
     * @param interleaved the root field lists each of its types
     * @param includeNull null values count as a type
     */
    public static SchemaField analyze(String name, List<? extends DocumentNode> documents, boolean multiType,
            boolean interleaved, boolean includeNull) {
        DocumentBase root = new DocumentBase(name);
        for (DocumentNode document : documents) {
            // Counting the root once per document as an OBJECT with no parent makes its typeMap
            // hold the number of documents sampled.
            count(root, FieldType.OBJECT, null);
            mergeFields(root, document, FieldType.OBJECT);
        }
        return SchemaField.createFieldList(null, root, multiType, interleaved, includeNull);
    }

    /** Merges the source's fields, found in a value of the parent type, into the target's. */
    private static void mergeFields(DocumentBase target, DocumentNode source, FieldType parentType) {
        for (DocumentNode child : source.listChildren()) {
            DocumentBase field = (DocumentBase) target.getChild(child.getName());
            if (field == null) {
                field = new DocumentBase(child.getName());
                field.setFieldType(child.getFieldType());
                target.addChild(field);
            } else if (field.getFieldType() != child.getFieldType()) {
                // Differing types mark the field MIXED: {a: 1} then {a: "x"} gives a typeMap with
                // each type once and presentTypes with OBJECT twice.
                field.setFieldType(FieldType.MIXED);
            }
            count(field, child.getFieldType(), parentType);
            mergeValue(field, child);
        }
    }

    /** Merges what a value holds: the fields of a document, the elements of an array. */
    private static void mergeValue(DocumentBase field, DocumentNode value) {
        if (value instanceof ArrayNode) {
            for (DocumentNode element : value.listChildren()) {
                if (element instanceof DocumentBase) {
                    // Documents in an array merge into the array field's own node with ARRAY as
                    // their parent type, so [{b: 1}, {b: 2}] gives one child b counted twice.
                    mergeFields(field, element, FieldType.ARRAY);
                } else {
                    // Plain array values have no name, so their types are tallied on one ELEMENTS
                    // child that is made on first need.
                    DocumentBase elements = (DocumentBase) field.getChild(ELEMENTS);
                    if (elements == null) {
                        elements = new DocumentBase(ELEMENTS);
                        field.addChild(elements);
                    }
                    count(elements, element.getFieldType(), null);
                }
            }
        } else if (value instanceof DocumentBase) {
            mergeFields(field, value, FieldType.OBJECT);
        }
    }

    private static void count(DocumentNode field, FieldType type, FieldType parentType) {
        TypeAttribute types = (TypeAttribute) field.computeAttribute(TypeAttribute.class, TypeAttribute::new);
        types.typeMap.merge(type, 1, Integer::sum);
        // The root and ELEMENTS nodes are counted with no container type, so only their typeMap
        // grows.
        if (parentType != null) {
            types.presentTypes.merge(parentType, 1, Integer::sum);
        }
    }
}
