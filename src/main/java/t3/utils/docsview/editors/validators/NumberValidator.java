/*
 * Parses edited text as the same Java number type as the value last shown. format records that
 * type and validate reads it, so format must run first for the type to apply.
 */
package t3.utils.docsview.editors.validators;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * A number, read as the kind of the last value formatted (Int32, Int64, Double or Decimal128) when
 * the text fits it; otherwise an integer becomes an Integer, or a Long if too large, and any other
 * number a Double.
 */
public class NumberValidator extends Validator {

    /**
     * Class of the last Number passed to format; null until then, and left unchanged when a
     * non-number or null is formatted.
     */
    private Class<?> kind;

    @Override
    public Result validate(String text) {
        String number = text.trim();
        try {
            if (kind == Double.class) return Result.valid(Double.valueOf(number));
            if (kind == Decimal128.class) return Result.valid(Decimal128.parse(number));
            // Without a Double or Decimal128 kind, the narrowest exact type wins: "42" gives
            // Integer 42, "2.0" Integer 2, "3000000000" a Long and "1.5" a Double. A Long kind
            // skips the Integer step.
            BigDecimal decimal = new BigDecimal(number);
            if (kind != Long.class) {
                try {
                    return Result.valid(decimal.intValueExact());
                } catch (ArithmeticException notAnInt) {
                    // tried as a Long below
                }
            }
            try {
                return Result.valid(decimal.longValueExact());
            } catch (ArithmeticException notALong) {
                return Result.valid(decimal.doubleValue());
            }
        } catch (NumberFormatException e) {
            return Result.invalid("Not a valid number");
        }
    }

    @Override
    public String format(Object value) {
        if (value instanceof Number) kind = value.getClass();
        return value == null ? "" : value.toString();
    }
}
