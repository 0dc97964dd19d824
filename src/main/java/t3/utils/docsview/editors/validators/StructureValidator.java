/*
 * Accepts text only when BsonText parses it into a Document or a List, and writes values back
 * through BsonText.format.
 */
package t3.utils.docsview.editors.validators;

import java.util.List;

import org.bson.Document;

import t3.utils.docsview.bson.editors.BsonText;

/**
 * A document or an array, written as shell or extended JSON.
 */
public class StructureValidator extends Validator {

    @Override
    public Result validate(String text) {
        try {
            // Any RuntimeException from parsing becomes an error showing its message. A scalar
            // that parses is still rejected.
            Object value = BsonText.parse(text);
            if (value instanceof Document || value instanceof List) return Result.valid(value);
            return Result.invalid("Enter a document { ... } or an array [ ... ]");
        } catch (RuntimeException e) {
            return Result.invalid("Not valid JSON: " + e.getMessage());
        }
    }

    @Override
    public String format(Object value) {
        return value == null ? "" : BsonText.format(value);
    }
}
