package t3.utils.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * The types a field of a merged schema tree was seen with, kept on its node as an attribute: the
 * field's own value types, and the types of the parent value it was found under (an object or an
 * array), each with how often it was seen, in the order first seen.
 */
public class TypeAttribute {
    /** The field's value types. */
    public final Map<FieldType, Integer> typeMap = new LinkedHashMap<>();
    /** The types of the parent values the field was found in (OBJECT, ARRAY). */
    public final Map<FieldType, Integer> presentTypes = new LinkedHashMap<>();
}
