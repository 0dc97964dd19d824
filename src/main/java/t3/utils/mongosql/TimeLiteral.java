/*
 * Date-valued literal built only through of: null yields a Date taken at that call, and any other
 * value must be a Date or the cast throws.
 */
package t3.utils.mongosql;

import java.util.Date;

/**
 * A date constant; CURRENT_TIME, CURRENT_DATE and CURRENT_TIMESTAMP give the time of translation.
 */
public class TimeLiteral extends ObjectLiteral {

    private TimeLiteral(Date value) {
        super(value);
    }

    /**
     * The given date, or now for null.
     */
    public static LiteralExpression of(Object value) {
        return new TimeLiteral(value == null ? new Date() : (Date) value);
    }
}
