/*
 * Lists every field type with a display description, e.g. NUMBER_INT with "Int32". toString gives
 * the description and toEnumString gives the constant name, and fromString accepts either one
 * back. getSelectableTypes hands out a fresh copy of the user-selectable subset, so callers cannot
 * reorder the shared array.
 */
package app.utils.document;

/**
 * Type of a document field: the BSON value types, the shell literal forms some values are written
 * in, and the summary kinds schema analysis reports (mixed, multiple, unknown...).
 */
public enum FieldType {

    UNKNOWN("Unknown"),
    MIXED("Mixed"),
    MULTIPLE("Multiple"),
    COLLECTION("Collection"),
    UNDEFINED("Undefined"),
    NULL("Null"),
    DOCUMENT("Document"),
    OBJECT("Object"),
    ARRAY("Array"),
    STRING("String"),
    /**
     * NUMBER's description is "Double", so fromString maps both "double" and "number" to it.
     */
    NUMBER("Double"),
    NUMBER_INT("Int32"),
    NUMBER_LONG("Int64"),
    NUMBER_DECIMAL("Decimal128"),
    BOOLEAN("Boolean"),
    DATE("Date"),
    ISODATE("ISODate"),
    TIMESTAMP("Timestamp"),
    OBJECT_ID("ObjectId"),
    DBREF("DBRef"),
    CODE("Code"),
    CODE_WITH_SCOPE("Code with scope"),
    CODEWSCOPE("CodeWScope"),
    FUNCTION("Function"),
    REGEX("Regex"),
    BINARY("Binary"),
    HEXADECIMAL("HexData"),
    UUID("UUID"),
    LUUID("LUUID"),
    CSUUID("CSUUID"),
    JUUID("JUUID"),
    PYUUID("PYUUID"),
    SYMBOL("Symbol"),
    MIN_KEY("MinKey"),
    MIN_KEY_BRACE("{$minKey}"),
    MAX_KEY("MaxKey"),
    MAX_KEY_BRACE("{$maxKey}"),
    /**
     * TRUE and FALSE describe literal forms, while BOOLEAN is the value type.
     */
    TRUE("true"),
    FALSE("false"),
    NAN("NaN"),
    INFINITY("Infinity"),
    PLUS_INFINITY("+Infinity"),
    MINUS_INFINITY("-Infinity");

    /**
     * The types a value can be given by the user, in the order they are offered.
     */
    private static final FieldType[] SELECTABLE_TYPES = {
            STRING, NUMBER_INT, NUMBER_LONG, NUMBER, NUMBER_DECIMAL, BOOLEAN, DATE, TIMESTAMP,
            OBJECT_ID, OBJECT, ARRAY, BINARY, REGEX, CODE, CODE_WITH_SCOPE, SYMBOL, DBREF,
            MIN_KEY, MAX_KEY, NULL, UNDEFINED};

    private final String description;

    FieldType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The constant's name, e.g. "NUMBER_INT".
     */
    public String toEnumString() {
        return name();
    }

    /**
     * The description, e.g. "Int32"; fromString reads it back.
     */
    @Override
    public String toString() {
        return description;
    }

    /**
     * Accepts a description or a constant name, ignoring case.
     *
     * @throws IllegalArgumentException when the text names no type
     */
    public static FieldType fromString(String text) {
        for (FieldType type : values()) {
            // The first constant in declaration order that matches wins, with description and name
            // both compared without case: "int32" and "number_int" both give NUMBER_INT.
            if (type.description.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) return type;
        }
        // A null text matches nothing, since equalsIgnoreCase(null) is false, so it also ends
        // here.
        throw new IllegalArgumentException("Unknown field type: " + text);
    }

    /**
     * Returns a new array on each call.
     */
    public static FieldType[] getSelectableTypes() {
        // Cloning keeps callers from changing the shared array's order.
        return SELECTABLE_TYPES.clone();
    }
}
