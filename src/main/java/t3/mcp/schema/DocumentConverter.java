/*
 * Converts a BSON Document into a LinkedHashMap tree of JSON-friendly values, keeping key order.
 * toJsonMap and convertValue recurse through nested documents and lists. ObjectId becomes hex
 * text, Date becomes ISO-8601 UTC text, Binary becomes Base64 and Decimal128 becomes a BigDecimal.
 * Strings, numbers and booleans pass through, and anything else becomes its toString.
 */
package t3.mcp.schema;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

public class DocumentConverter {

    private DocumentConverter() {}

    /**
     * A null document yields an empty map, not null.
     */
    public static Map<String, Object> toJsonMap(Document doc) {
        if (doc == null) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : doc.entrySet()) {
            result.put(entry.getKey(), convertValue(entry.getValue()));
        }
        return result;
    }

    private static Object convertValue(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Document doc) {
            return toJsonMap(doc);
        }

        if (value instanceof List<?> list) {
            return convertList(list);
        }

        // Checked before isJsonScalar because Decimal128 extends Number and would otherwise pass
        // through unconverted.
        if (isSpecialBsonType(value)) {
            return convertBsonValue(value);
        }

        if (isJsonScalar(value)) {
            return value;
        }

        return value.toString();
    }

    private static List<Object> convertList(List<?> list) {
        List<Object> converted = new ArrayList<>(list.size());
        for (Object item : list) {
            converted.add(convertValue(item));
        }
        return converted;
    }

    private static boolean isSpecialBsonType(Object value) {
        return value instanceof ObjectId
            || value instanceof java.util.Date
            || value instanceof Binary
            || value instanceof Decimal128;
    }

    private static Object convertBsonValue(Object value) {
        if (value instanceof ObjectId id) return id.toHexString();
        if (value instanceof java.util.Date date) return date.toInstant().toString();
        if (value instanceof Binary binary) return Base64.getEncoder().encodeToString(binary.getData());
        if (value instanceof Decimal128 dec) return decimalToValue(dec);
        return value.toString();
    }

    /**
     * bigDecimalValue throws ArithmeticException for NaN and infinite values, which then fall back
     * to their string form.
     */
    private static Object decimalToValue(Decimal128 dec) {
        try {
            return dec.bigDecimalValue();
        } catch (ArithmeticException e) {
            return dec.toString();
        }
    }

    private static boolean isJsonScalar(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean;
    }
}
