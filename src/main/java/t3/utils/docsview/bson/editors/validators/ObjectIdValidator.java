/*
 * Converts between ObjectId values and their hex text, for both validating typed input and
 * formatting a stored value.
 */
package t3.utils.docsview.bson.editors.validators;

import org.bson.types.ObjectId;

import t3.utils.docsview.editors.validators.Validator;

/**
 * An ObjectId as its 24 hexadecimal digits.
 */
public class ObjectIdValidator extends Validator {

    @Override
    public Result validate(String text) {
        // Surrounding blanks are dropped first, so a pasted id with spaces around it still parses.
        String hex = text.trim();
        if (ObjectId.isValid(hex)) return Result.valid(new ObjectId(hex));
        return Result.invalid("An ObjectId is 24 hexadecimal digits");
    }

    @Override
    public String format(Object value) {
        // Null shows as empty and any other non-ObjectId value by its toString, so formatting
        // never throws.
        return value instanceof ObjectId ? ((ObjectId) value).toHexString() : value == null ? "" : value.toString();
    }
}
