/*
 * Declares evaluation, type conversion and default values for document nodes, leaving all
 * behaviour to implementations; callers of convert must handle the null returned for impossible
 * conversions.
 */
package t3.utils;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * Works out values for document nodes: what a node evaluates to, how a value converts to
 * another field type, and the value a new field of a type starts with.
 */
public interface Evaluator {

    Object evaluate(DocumentNode node);

    /**
     * The value converted from one type to the other, or null when it cannot be converted.
     */
    Object convert(FieldType fromType, Object value, FieldType toType);

    Object getDefaultValue(FieldType type);
}
