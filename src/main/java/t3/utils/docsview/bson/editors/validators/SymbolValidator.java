/*
 * Wraps any text as a Symbol and unwraps it again. Every text is valid, including the empty one.
 */
package t3.utils.docsview.bson.editors.validators;

import org.bson.types.Symbol;

import t3.utils.docsview.editors.validators.Validator;

/**
 * A symbol as its text.
 */
public class SymbolValidator extends Validator {

    @Override
    public Result validate(String text) {
        // Not trimmed, unlike the ObjectId validator: spaces are kept as part of the symbol.
        return Result.valid(new Symbol(text));
    }

    @Override
    public String format(Object value) {
        return value instanceof Symbol ? ((Symbol) value).getSymbol() : value == null ? "" : value.toString();
    }
}
