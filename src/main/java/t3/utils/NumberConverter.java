/*
 * Static conversions among Java numbers and Decimal128: to a target class, from an Object,
 * widening of small types, and sign change.
 */
package t3.utils;

import java.math.BigDecimal;
import java.util.Optional;

import org.bson.types.Decimal128;

/**
 * Converts numbers between the Java and BSON number types the SQL functions produce.
 */
public final class NumberConverter {

    private NumberConverter() {
    }

    /**
     * The number as an instance of the target class (Integer, Long, Double or Decimal128).
     */
    public static Number convert(Class<?> target, Number number) {
        if (target == Integer.class) {
            // Narrowing follows Java's rules: a Long of 4294967297 becomes 1, and a Double of 2.9
            // becomes 2.
            return number.intValue();
        }
        if (target == Long.class) {
            return number.longValue();
        }
        if (target == Double.class) {
            return number.doubleValue();
        }
        if (target == Decimal128.class) {
            // Going through toString keeps the decimal as printed, so Double 0.1 becomes exactly
            // 0.1. NaN or Infinity make the BigDecimal constructor throw NumberFormatException.
            return number instanceof Decimal128 ? number : new Decimal128(new BigDecimal(number.toString()));
        }
        // Any other target, including Float or BigDecimal, is rejected here.
        throw new IllegalArgumentException("cannot convert a number to " + target.getSimpleName());
    }

    /**
     * The value when it is a number, otherwise empty.
     */
    public static Optional<Number> asNumber(Object value) {
        return value instanceof Number ? Optional.of((Number) value) : Optional.empty();
    }

    /**
     * Byte and Short become Integer and Float becomes Double, as BSON stores them.
     */
    public static Number normalize(Number number) {
        if (number instanceof Byte || number instanceof Short) {
            return number.intValue();
        }
        if (number instanceof Float) {
            return number.doubleValue();
        }
        return number;
    }

    /**
     * The number with its sign changed, of the same type.
     */
    public static Number negate(Number number) {
        if (number instanceof Integer) {
            // int negation wraps around, so Integer.MIN_VALUE comes back unchanged; the same holds
            // for Long.MIN_VALUE.
            return -number.intValue();
        }
        if (number instanceof Long) {
            return -number.longValue();
        }
        if (number instanceof Decimal128) {
            return new Decimal128(((Decimal128) number).bigDecimalValue().negate());
        }
        if (number instanceof BigDecimal) {
            return ((BigDecimal) number).negate();
        }
        // Every other type comes back as a Double, so Short 5 gives -5.0 and Float 1.5 gives -1.5.
        return -number.doubleValue();
    }
}
