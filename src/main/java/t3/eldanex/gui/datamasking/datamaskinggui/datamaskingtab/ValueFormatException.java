package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.utils.sqlexport.schema.SchemaType;

/**
 * A preview input that cannot be read as a value of the field's type.
 */
public class ValueFormatException extends Exception {

    public ValueFormatException(String text, SchemaType type) {
        // The message quotes the rejected text and names the type by its string form, so text abc
        // gives 'abc' is not a value of type followed by the type.
        super("'" + text + "' is not a value of type " + type);
    }
}
