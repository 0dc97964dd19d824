/*
 * Passes text through unchanged, so every edit is valid; format shows null as an empty string.
 */
package t3.utils.docsview.editors.validators;

/**
 * Any text is valid and stands for itself.
 */
public class TextValidator extends Validator {

    @Override
    public Result validate(String text) {
        return Result.valid(text);
    }

    @Override
    public String format(Object value) {
        return value == null ? "" : value.toString();
    }
}
