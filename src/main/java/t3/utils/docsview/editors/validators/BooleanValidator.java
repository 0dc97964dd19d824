/*
 * Accepts true or false in any letter case, with surrounding blanks ignored, and writes a Boolean
 * back with toString.
 */
package t3.utils.docsview.editors.validators;

/**
 * "true" or "false", in any case.
 */
public class BooleanValidator extends Validator {

    @Override
    public Result validate(String text) {
        String value = text.trim();
        // Boolean.valueOf ignores case, so " TRUE " becomes true once trimmed.
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) return Result.valid(Boolean.valueOf(value));
        return Result.invalid("Enter true or false");
    }

    @Override
    public String format(Object value) {
        return value == null ? "" : value.toString();
    }
}
