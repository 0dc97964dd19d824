/*
 * Builds a schema tree by merging the fields of documents one at a time into a shared target.
 * buildSchema starts from an empty DocumentNode2 and merges each child of a root, while
 * mergeDocument merges one more document into an existing schema. Both go through mergeFields,
 * which walks sub-documents and the documents inside arrays recursively, down to a depth limit.
 * Subclasses supply the reading, either as a sampled batch handed to a SchemaScanCallback or as a
 * live scan that feeds a LiveScanSink. The volatile fields let other threads watch a live scan's
 * progress.
 */
package t3.utils.schema;

import java.util.Collection;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentBase;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import app.utils.document.FieldType;
import t3.utils.connman.Connection;
import t3.utils.options.ReadSide;

/**
 * Reads documents of a table or collection and merges their structure into one schema tree: every
 * field any document has, with its type (Mixed where the documents disagree and types are merged).
 */
public abstract class SchemaScanner {
    /** Set when the running scan has ended. */
    public volatile boolean scanFinished = true;
    /** How many documents the live scan has merged. */
    public volatile int documentsRead;

    /** Samples up to batchSize documents and hands their schema, down to depth levels, to the callback. */
    public abstract void readAndScanDocuments(Connection connection, String schemaName, String tableName, int batchSize,
            boolean merge, SchemaScanCallback callback, int depth);

    /** Merges documents into the sink's schema as they are read, until the sink asks to stop. */
    @Deprecated
    public abstract void liveReadAndScanDocuments(Connection connection, String schemaName, String tableName, boolean merge,
            LiveScanSink sink, Collection lastReadDocs, int maxSkips, ReadSide side);

    /** Merges the fields of the document into the target schema. */
    public static void mergeDocument(DocumentNode2 target, DocumentNode2 document, boolean merge) {
        // Integer.MAX_VALUE as the depth means no level limit, so every nested level of the
        // document is merged.
        mergeFields(target, document, merge, Integer.MAX_VALUE);
    }

    /**
     * The schema of the documents held by root (its children), down to depth levels (all levels
     * when depth is not positive).
     */
    public static DocumentNode2 buildSchema(DocumentNode root, boolean merge, int depth) {
        DocumentNode2 schema = new DocumentNode2();
        // A null root yields an empty schema rather than an error.
        if (root != null) {
            for (DocumentNode document : root.listChildren()) {
                // A depth that is not positive becomes unlimited. Each recursion lowers the depth
                // by one, so depth 1 keeps only top-level fields and depth 2 also keeps the fields
                // one level down.
                mergeFields(schema, document, merge, depth > 0 ? depth : Integer.MAX_VALUE);
            }
        }
        return schema;
    }

    /**
     * Adds the source's fields the target lacks; a field seen with another type becomes Mixed when
     * merge is set. The fields of sub-documents, and of documents inside arrays, go under their field.
     */
    private static void mergeFields(DocumentBase target, DocumentNode source, boolean merge, int depth) {
        for (DocumentNode child : source.listChildren()) {
            // Fields are matched by name alone, so the first document that brings a name decides
            // whether its node is a container or a plain field.
            DocumentNode field = target.getChild(child.getName());
            if (field == null) {
                // Arrays and sub-documents get a container node, so that the fields found inside
                // them can be attached below it. Scalars get a plain node, which never takes
                // children here.
                field = child instanceof ArrayNode || child instanceof DocumentBase ? new DocumentBase(child.getName())
                        : new DocumentNode(child.getName(), child.getFieldType());
                // This call is needed for the container branch, whose constructor takes only the
                // name.
                field.setFieldType(child.getFieldType());
                target.addChild(field);
            } else if (merge && field.getFieldType() != child.getFieldType()) {
                // Example: {a: 1} and then {a: "x"} leave a as MIXED when merge is set. Without
                // merge, a keeps the type it was first seen with.
                field.setFieldType(FieldType.MIXED);
            }
            // A field first seen as a scalar is a plain node, so sub-fields that later documents
            // put under that name are not recorded.
            if (depth > 1 && field instanceof DocumentBase) {
                if (child instanceof DocumentBase) {
                    mergeFields((DocumentBase) field, child, merge, depth - 1);
                } else if (child instanceof ArrayNode) {
                    // The fields of every document element go directly under the array's node, so
                    // [{x:1},{y:2}] gives the array field the children x and y. Scalar elements
                    // add nothing.
                    for (DocumentNode element : child.listChildren()) {
                        if (element instanceof DocumentBase) {
                            mergeFields((DocumentBase) field, element, merge, depth - 1);
                        }
                    }
                }
            }
        }
    }
}
