package t3.utils.transfer;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentBase;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import app.utils.document.FieldType;

/**
 * Turns a document read from MongoDB into a node tree: sub-documents become DocumentBase nodes,
 * arrays ArrayNodes, and other values leaves that keep the driver's value with its field type.
 */
public final class DocumentConverter {

    private DocumentConverter() {
    }

    public static DocumentNode2 convert(Document document) {
        // Top-level fields become children of the root in the document's iteration order.
        DocumentNode2 root = new DocumentNode2();
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            root.addChild(toNode(entry.getKey(), entry.getValue()));
        }
        return root;
    }

    /** The tree of a document; the same as {@link #convert}. */
    public static DocumentNode2 fromDocument(Document document) {
        return convert(document);
    }

    /** The document a node tree holds; a document given is copied. */
    public static Document toDocument(Object source) {
        if (source instanceof Document) {
            // A new Document over the same values: nested documents and lists are shared with the
            // source, not copied.
            return new Document((Document) source);
        }
        Document document = new Document();
        // Any source that is neither a Document nor a DocumentNode throws ClassCastException here.
        for (DocumentNode child : ((DocumentNode) source).listChildren()) {
            document.append(child.getName(), toValue(child));
        }
        return document;
    }

    private static Object toValue(DocumentNode node) {
        // Arrays are tested first, and each element goes through toValue, so documents and arrays
        // nested in an array convert too.
        if (node instanceof ArrayNode) {
            List<Object> values = new java.util.ArrayList<>();
            for (DocumentNode element : node.listChildren()) {
                values.add(toValue(element));
            }
            return values;
        }
        return node instanceof DocumentBase ? toDocument(node) : node.getValue();
    }

    private static DocumentNode toNode(String name, Object value) {
        // Map is tested before List, and a Document is a Map, so sub-documents become DocumentBase
        // nodes; non-String keys are named with String.valueOf.
        if (value instanceof Map) {
            DocumentBase node = new DocumentBase(name);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                node.addChild(toNode(String.valueOf(entry.getKey()), entry.getValue()));
            }
            return node;
        }
        if (value instanceof List) {
            ArrayNode node = new ArrayNode(name);
            for (Object element : (List<?>) value) {
                // Array elements have no names, so each one gets the empty name.
                node.addElement(toNode("", element));
            }
            return node;
        }
        return new DocumentNode(name, typeOf(value), value);
    }

    /** The field type of a value that is neither a document nor an array. */
    public static FieldType typeOf(Object value) {
        // Tests run in order and the first match wins, so CodeWithScope, a subclass of Code, must
        // come before Code. E.g. 42 gives NUMBER_INT and 42L gives NUMBER_LONG, while types with
        // no branch, such as Float, a Map or a List, give UNKNOWN.
        if (value == null) return FieldType.NULL;
        if (value instanceof String) return FieldType.STRING;
        if (value instanceof Integer) return FieldType.NUMBER_INT;
        if (value instanceof Long) return FieldType.NUMBER_LONG;
        if (value instanceof Double) return FieldType.NUMBER;
        if (value instanceof Decimal128) return FieldType.NUMBER_DECIMAL;
        if (value instanceof Boolean) return FieldType.BOOLEAN;
        if (value instanceof Date) return FieldType.DATE;
        if (value instanceof BsonTimestamp) return FieldType.TIMESTAMP;
        if (value instanceof ObjectId) return FieldType.OBJECT_ID;
        if (value instanceof DBRef) return FieldType.DBREF;
        if (value instanceof CodeWithScope) return FieldType.CODE_WITH_SCOPE;
        if (value instanceof Code) return FieldType.CODE;
        if (value instanceof Pattern || value instanceof BsonRegularExpression) return FieldType.REGEX;
        if (value instanceof Binary || value instanceof byte[]) return FieldType.BINARY;
        if (value instanceof UUID) return FieldType.UUID;
        if (value instanceof Symbol) return FieldType.SYMBOL;
        if (value instanceof MinKey) return FieldType.MIN_KEY;
        if (value instanceof MaxKey) return FieldType.MAX_KEY;
        if (value instanceof BsonUndefined) return FieldType.UNDEFINED;
        return FieldType.UNKNOWN;
    }
}
