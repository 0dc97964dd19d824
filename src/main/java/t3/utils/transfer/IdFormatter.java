/*
 * Turns BSON and Java values, and DocumentNode trees, into mongo shell text, and converts a field
 * value from one FieldType to another for the editors. format sends a node to formatNode and
 * anything else to formatValue. Both recurse with nested set to true, so only a top-level string
 * comes out bare; strings inside arrays, objects, code scopes and DBRef ids are quoted and
 * escaped. convert first reads the value as the target type and gives null when it cannot, and
 * getDefaultValue hands out a fresh value for each type. The instance keeps no state between
 * calls.
 */
package t3.utils.transfer;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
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

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.Evaluator;

/**
 * Writes values and document nodes as mongo shell text (ObjectId("..."), ISODate("..."),
 * { "a" : 1 }), and evaluates and converts field values for the value editors. A plain string at
 * the top level is written as it is, without quotes.
 */
public class IdFormatter implements Evaluator {

    /**
     * The top level is formatted with nested false, so the string abc gives abc, while a list
     * holding "abc" gives [ "abc" ].
     */
    public String format(Object value) {
        if (value instanceof DocumentNode) return formatNode((DocumentNode) value, false);
        return formatValue(value, false);
    }

    /**
     * The node's shell text.
     */
    @Override
    public Object evaluate(DocumentNode node) {
        return format(node);
    }

    /**
     * Equal types return the value untouched and a null value stays null; otherwise every value
     * that cannot be read as the target type ends as null rather than an error.
     */
    @Override
    public Object convert(FieldType fromType, Object value, FieldType toType) {
        if (fromType == toType) return value;
        if (value == null) return null;
        // Only string values get trimmed text. For any other value text stays null, which the
        // DATE, OBJECT_ID, SYMBOL, CODE and REGEX branches take as "cannot convert".
        String text = value instanceof String ? ((String) value).trim() : null;
        switch (toType) {
            case STRING:
                return toText(value);
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                return toNumber(value, toType);
            case BOOLEAN:
                // Any non-zero number is true, so 0.5 gives true and 0 or 0.0 gives false.
                if (value instanceof Number) return ((Number) value).doubleValue() != 0;
                // Only the words true and false convert, in any case and after trimming; "yes" or
                // "1" give null.
                if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) return Boolean.valueOf(text);
                return null;
            case DATE:
                // A number is taken as milliseconds since the epoch.
                if (value instanceof Number) return new Date(((Number) value).longValue());
                if (value instanceof ObjectId) return ((ObjectId) value).getDate();
                // A BsonTimestamp counts seconds, hence the factor 1000 to reach milliseconds; its
                // increment is dropped.
                if (value instanceof BsonTimestamp) return new Date(((BsonTimestamp) value).getTime() * 1000L);
                try {
                    // Instant.parse takes ISO-8601 instant text; any other text throws, and the
                    // catch turns that into null.
                    return text == null ? null : Date.from(Instant.parse(text));
                } catch (RuntimeException e) {
                    return null;
                }
            case TIMESTAMP:
                // Milliseconds are cut to whole seconds and the increment is set to 0, so 1500 ms
                // gives Timestamp(1, 0); values other than Date give null.
                if (value instanceof Date) return new BsonTimestamp((int) (((Date) value).getTime() / 1000), 0);
                return null;
            case OBJECT_ID:
                // Only text that ObjectId.isValid accepts (24 hex digits) makes an ObjectId;
                // anything else, non-strings included, gives null.
                return text != null && ObjectId.isValid(text) ? new ObjectId(text) : null;
            case SYMBOL:
                // The test uses the trimmed text, but the symbol is made from the untrimmed
                // string.
                return text == null ? null : new Symbol((String) value);
            case CODE:
                return text == null ? null : new Code((String) value);
            case REGEX:
                try {
                    // The pattern is compiled only to check it with Java's regex syntax; text Java
                    // rejects gives null, and the result carries no options.
                    return text == null ? null : new BsonRegularExpression(Pattern.compile((String) value).pattern());
                } catch (RuntimeException e) {
                    return null;
                }
            // Targets such as OBJECT, ARRAY or BINARY have no conversion and give null.
            default:
                return null;
        }
    }

    /**
     * A new value for the type; null for types without one (null, undefined, the summary kinds).
     */
    @Override
    public Object getDefaultValue(FieldType type) {
        // Each call builds a new object, so two editors never share one mutable default such as
        // the Document or the list.
        switch (type) {
            case STRING:
                return "";
            case NUMBER:
                return 0.0;
            case NUMBER_INT:
                return 0;
            case NUMBER_LONG:
                return 0L;
            case NUMBER_DECIMAL:
                return new Decimal128(0);
            case BOOLEAN:
                return false;
            case DATE:
                return new Date();
            case TIMESTAMP:
                // DATE and TIMESTAMP default to now; the timestamp keeps whole seconds with
                // increment 1.
                return new BsonTimestamp((int) (System.currentTimeMillis() / 1000), 1);
            case OBJECT_ID:
                return new ObjectId();
            case OBJECT:
                return new Document();
            case ARRAY:
                return new ArrayList<>();
            case BINARY:
                return new Binary(new byte[0]);
            case REGEX:
                return new BsonRegularExpression("");
            case CODE:
                return new Code("");
            case CODE_WITH_SCOPE:
                return new CodeWithScope("", new Document());
            case SYMBOL:
                return new Symbol("");
            case UUID:
                return UUID.randomUUID();
            case MIN_KEY:
                return new MinKey();
            case MAX_KEY:
                return new MaxKey();
            default:
                return null;
        }
    }

    /**
     * Arrays and objects are walked through their child nodes; any other node is written from its
     * value, with nested passed on so a leaf string is quoted only inside a container.
     */
    private String formatNode(DocumentNode node, boolean nested) {
        FieldType type = node.getFieldType();
        if (type == FieldType.ARRAY) {
            // setEmptyValue makes an empty array print as "[ ]" instead of the prefix and suffix
            // run together.
            StringJoiner joiner = new StringJoiner(", ", "[ ", " ]").setEmptyValue("[ ]");
            for (DocumentNode child : node.listChildren()) joiner.add(formatNode(child, true));
            return joiner.toString();
        }
        if (type == FieldType.OBJECT || type == FieldType.DOCUMENT) {
            StringJoiner joiner = new StringJoiner(", ", "{ ", " }").setEmptyValue("{ }");
            // Field names are always quoted and escaped, whatever nested is.
            for (DocumentNode child : node.listChildren()) joiner.add(quote(child.getName()) + " : " + formatNode(child, true));
            return joiner.toString();
        }
        // UNDEFINED is written from the node's type, not from its value.
        if (type == FieldType.UNDEFINED) return "undefined";
        return formatValue(node.getValue(), nested);
    }

    private String formatValue(Object value, boolean nested) {
        if (value == null) return "null";
        // The only place nested changes the output of a leaf: bare at the top, quoted inside a
        // container.
        if (value instanceof String) return nested ? quote((String) value) : (String) value;
        if (value instanceof ObjectId) return "ObjectId(\"" + ((ObjectId) value).toHexString() + "\")";
        // Date.toInstant().toString() gives UTC ISO-8601 text ending in Z.
        if (value instanceof Date) return "ISODate(\"" + ((Date) value).toInstant() + "\")";
        // Only Long is wrapped; an Integer falls through to String.valueOf, so 5 prints 5 while 5L
        // prints NumberLong(5).
        if (value instanceof Long) return "NumberLong(" + value + ")";
        if (value instanceof Decimal128) return "NumberDecimal(\"" + value + "\")";
        if (value instanceof Double) {
            double d = (Double) value;
            // NaN and the infinities get their shell words; other doubles use Double.toString, so
            // 1.0 stays 1.0 and 1e20 prints as 1.0E20.
            if (Double.isNaN(d)) return "NaN";
            if (Double.isInfinite(d)) return d > 0 ? "Infinity" : "-Infinity";
            return Double.toString(d);
        }
        if (value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) value;
            return "Timestamp(" + ts.getTime() + ", " + ts.getInc() + ")";
        }
        if (value instanceof Pattern) return "/" + ((Pattern) value).pattern() + "/" + regexFlags(((Pattern) value).flags());
        if (value instanceof BsonRegularExpression) return "/" + ((BsonRegularExpression) value).getPattern() + "/" + ((BsonRegularExpression) value).getOptions();
        if (value instanceof Binary) {
            Binary binary = (Binary) value;
            // The subtype prints as a number and the data as standard Base64, so subtype 0 with
            // bytes 1, 2, 3 gives BinData(0, "AQID").
            return "BinData(" + binary.getType() + ", \"" + Base64.getEncoder().encodeToString(binary.getData()) + "\")";
        }
        // A bare byte array has no subtype and is written as subtype 0.
        if (value instanceof byte[]) return "BinData(0, \"" + Base64.getEncoder().encodeToString((byte[]) value) + "\")";
        if (value instanceof UUID) return "UUID(\"" + value + "\")";
        // This test must stay before the Code test: CodeWithScope is a subclass of Code and would
        // otherwise lose its scope.
        if (value instanceof CodeWithScope) {
            CodeWithScope code = (CodeWithScope) value;
            // The scope is a Document, and so a Map, so it goes through the Map branch with quoted
            // keys.
            return "Code(" + quote(code.getCode()) + ", " + formatValue(code.getScope(), true) + ")";
        }
        if (value instanceof Code) return "Code(" + quote(((Code) value).getCode()) + ")";
        if (value instanceof Symbol) return "Symbol(" + quote(((Symbol) value).getSymbol()) + ")";
        if (value instanceof MinKey) return "MinKey";
        if (value instanceof MaxKey) return "MaxKey";
        if (value instanceof DBRef) {
            DBRef ref = (DBRef) value;
            return "DBRef(" + quote(ref.getCollectionName()) + ", " + formatValue(ref.getId(), true) + ")";
        }
        // A node met inside a map or list keeps the caller's nested flag.
        if (value instanceof DocumentNode) return formatNode((DocumentNode) value, nested);
        // Maps, Document included, print in their iteration order; keys pass through
        // String.valueOf, so a null key becomes "null".
        if (value instanceof Map) {
            StringJoiner joiner = new StringJoiner(", ", "{ ", " }").setEmptyValue("{ }");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                joiner.add(quote(String.valueOf(entry.getKey())) + " : " + formatValue(entry.getValue(), true));
            }
            return joiner.toString();
        }
        // Lists and any other Iterable; each element is nested, so strings inside are quoted.
        if (value instanceof Iterable) {
            StringJoiner joiner = new StringJoiner(", ", "[ ", " ]").setEmptyValue("[ ]");
            for (Object element : (Iterable<?>) value) joiner.add(formatValue(element, true));
            return joiner.toString();
        }
        // Everything else uses its toString, so Integer 5 gives 5 and Boolean true gives true.
        return String.valueOf(value);
    }

    /**
     * Only four Java flags have a shell letter, always in the order i, m, s, x; others such as
     * UNICODE_CASE are dropped. CASE_INSENSITIVE with DOTALL gives "is".
     */
    private static String regexFlags(int flags) {
        StringBuilder text = new StringBuilder();
        if ((flags & Pattern.CASE_INSENSITIVE) != 0) text.append('i');
        if ((flags & Pattern.MULTILINE) != 0) text.append('m');
        if ((flags & Pattern.DOTALL) != 0) text.append('s');
        if ((flags & Pattern.COMMENTS) != 0) text.append('x');
        return text.toString();
    }

    /**
     * Only the quote, backslash, newline, carriage return and tab are escaped; other characters
     * pass through as they are. The text a"b gives "a\"b".
     */
    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': quoted.append("\\\""); break;
                case '\\': quoted.append("\\\\"); break;
                case '\n': quoted.append("\\n"); break;
                case '\r': quoted.append("\\r"); break;
                case '\t': quoted.append("\\t"); break;
                default: quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    /**
     * The text of the value itself: a symbol's or code's text, an ObjectId's hex, a number's
     * digits; other values as shell text.
     */
    private String toText(Object value) {
        if (value instanceof Symbol) return ((Symbol) value).getSymbol();
        if (value instanceof Code) return ((Code) value).getCode();
        if (value instanceof ObjectId) return ((ObjectId) value).toHexString();
        // A Date gives the bare instant text, without the ISODate(...) wrapper formatValue adds.
        if (value instanceof Date) return ((Date) value).toInstant().toString();
        if (value instanceof Number || value instanceof Boolean || value instanceof String) return String.valueOf(value);
        // Other values get top-level shell text, so a list of 1 and 2 gives [ 1, 2 ].
        return formatValue(value, false);
    }

    /**
     * Every source is read first as a BigDecimal, so text such as " 12.5 " and Decimal128 values
     * are taken exactly before narrowing; unreadable text and other types give null.
     */
    private static Object toNumber(Object value, FieldType toType) {
        BigDecimal number;
        try {
            // true counts as 1 and false as 0; a Date counts as its milliseconds.
            if (value instanceof Boolean) number = (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
            else if (value instanceof Date) number = BigDecimal.valueOf(((Date) value).getTime());
            else if (value instanceof Decimal128) number = ((Decimal128) value).bigDecimalValue();
            else if (value instanceof Number) number = new BigDecimal(value.toString());
            else if (value instanceof String) number = new BigDecimal(((String) value).trim());
            else return null;
        } catch (RuntimeException e) {
            return null;
        }
        switch (toType) {
            case NUMBER_INT:
                // intValue and longValue drop the fraction, so 12.9 gives 12 and -1.5 gives -1.
                return number.intValue();
            case NUMBER_LONG:
                return number.longValue();
            case NUMBER_DECIMAL:
                return new Decimal128(number);
            default:
                // NUMBER, and any other target that reaches here, gets a double.
                return number.doubleValue();
        }
    }
}
