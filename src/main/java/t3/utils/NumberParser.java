/*
 * Turns number text into a Number by asking ByteFormatter first and reading the trimmed text as a
 * BigDecimal only when that gives nothing.
 */
package t3.utils;

import java.math.BigDecimal;

/**
 * Reads a number from text, for the SQL functions that take a number as a string.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /**
     * An Integer or Long for a whole number, a Double otherwise; text that is no number throws.
     */
    public static Number parse(String text) {
        Number number = ByteFormatter.parseNumber(text);
        // A null from the helper falls through to BigDecimal, which throws NumberFormatException
        // on text it cannot read.
        if (number == null) {
            return new BigDecimal(text.trim());
        }
        return number;
    }
}
