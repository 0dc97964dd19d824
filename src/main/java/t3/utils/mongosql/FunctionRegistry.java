/*
 * Holds a static table of function builders filled once in the static initializer; callFunction
 * turns the argument into an ExpressionList, upper-cases the name and applies the builder. The
 * factory methods wrap a value source and a converter with arity and argument checks, so each
 * scalar call is evaluated at translation time into a LiteralExpression, while aggregate names
 * produce AggregateFunction nodes. Misuse is reported as IllegalArgumentException.
 */
package t3.utils.mongosql;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.BsonUndefined;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.NumberConverter;
import t3.utils.NumberParser;

/**
 * Maps upper-case function names to builders that turn an argument list into an expression, mostly
 * a constant literal.
 */
public class FunctionRegistry {

    /**
     * Random values are drawn once when a call is built and fixed in the literal, not per
     * document.
     */
    protected static final Random RANDOM = new Random();
    /**
     * Keys must be upper case because callFunction upper-cases the name before lookup.
     */
    protected static Map<String, Function<ExpressionList, Expression>> functions = new HashMap<>();

    static {
        // GETDATE, DATE and ISODATE share one builder, so GETDATE also accepts a text or number
        // argument.
        functions.put("GETDATE", DateFunctions::date);
        functions.put("ISODATE", DateFunctions::isoDate);
        functions.put("DATE", DateFunctions::date);
        // These are supplier method references: RAND gives nextLong, RANDINT any int including
        // negatives, and RANDDOUBLE a double in [0, 1).
        functions.put("RAND", noArgFunction("Rand", RANDOM::nextLong));
        functions.put("RANDINT", noArgFunction("RandInt", RANDOM::nextInt));
        functions.put("RANDDOUBLE", noArgFunction("RandDouble", RANDOM::nextDouble));
        // ObjectId() with no argument makes a new id; with one argument the value goes through
        // toObjectId.
        functions.put("OBJECTID", optionalArgFunction("ObjectId", ObjectId::new, FunctionRegistry::toObjectId));
        // With no argument the result is zero of the target type. NUMBERDECIMAL defaults to
        // Decimal128 zero.
        functions.put("NUMBERINT", optionalArgFunction("NumberInt", () -> 0, numberConverter(Integer.class)));
        functions.put("NUMBERLONG", optionalArgFunction("NumberLong", () -> 0L, numberConverter(Long.class)));
        functions.put("NUMBER", optionalArgFunction("Number", () -> 0.0, numberConverter(Double.class)));
        functions.put("NUMBERDECIMAL", optionalArgFunction("NumberDecimal", () -> new Decimal128(0L), numberConverter(Decimal128.class)));
        functions.put("MAXKEY", noArgFunction("MaxKey", MaxKey::new));
        functions.put("MINKEY", noArgFunction("MinKey", MinKey::new));
        // Symbol is built from the argument's text.
        functions.put("SYMBOL", singleArgFunction("Symbol", Symbol::new));
        functions.put("UNDEFINED", noArgFunction("Undefined", BsonUndefined::new));
        // Both names make the same kind of BsonUndefined value.
        functions.put("BSONUNDEFINED", noArgFunction("BsonUndefined", BsonUndefined::new));
        functions.put("BINDATA", FunctionRegistry::binData);

        // Aggregates skip rejectNonScalarArgs, since their arguments are columns or *.
        // AggregateFunction.create checks them.
        functions.put("AVG", aggregateFunction("AVG"));
        functions.put("COUNT", aggregateFunction("COUNT"));
        functions.put("MAX", aggregateFunction("MAX"));
        functions.put("MIN", aggregateFunction("MIN"));
        functions.put("STDEV", aggregateFunction("STDEV"));
        functions.put("STDEVP", aggregateFunction("STDEVP"));
        functions.put("SUM", aggregateFunction("SUM"));
    }

    /**
     * References and * are refused, so only constant arguments reach the scalar builders.
     */
    public static void rejectNonScalarArgs(ExpressionList args) {
        // Expression.isReference decides what counts as a column reference; one such argument
        // fails the whole call.
        if (args.stream().anyMatch(arg -> Expression.isReference(arg) || (arg instanceof StarExpression))) {
            throw new IllegalArgumentException("unsupported argument to a function call");
        }
    }

    /**
     * A list is used as is, a single expression is wrapped, and null becomes an empty list.
     * Builders therefore never receive null. An unknown name throws.
     */
    public static Expression callFunction(Identifier name, Expression args) {
        ExpressionList args1;
        // A single constant such as 5 becomes a one-element list, so rand(5) reaches the builder
        // as a list of size 1 and is refused there.
        if (args instanceof ExpressionList) {
            args1 = (ExpressionList) args;
        }
        else if (args != null) {
            args1 = new ExpressionList(Collections.singleton(args));
        }
        else {
            args1 = new ExpressionList();
        }
        // Lookup is case-insensitive, so rand() and RAND() resolve alike.
        String functionName = name.columnName().toUpperCase();

        // An unknown name such as foo throws with the upper-cased text FOO in the message.
        if (functions.containsKey(functionName)) {
            return functions.get(functionName).apply(args1);
        }
        throw new IllegalArgumentException("Unsupported function: " + functionName);
    }

    protected static Function<ExpressionList, Expression> noArgFunction(String name, Supplier<Object> value) {
        return args -> {
            rejectNonScalarArgs(args);
            if (!args.isEmpty()) {
                throw new IllegalArgumentException(String.format("%s() does not take arguments", name));
            }
            // value.get() runs each time the builder is applied, so every RAND() in a statement
            // gets its own number, fixed from then on.
            return LiteralExpression.of(value.get());
        };
    }

    protected static Function<ExpressionList, Expression> aggregateFunction(String name) {
        // No checks here; AggregateFunction.create receives the name and the raw argument list.
        return args -> AggregateFunction.create(name, args);
    }

    protected static Function<ExpressionList, Expression> optionalArgFunction(String name, Supplier<Object> empty, Function<Object, Object> converter) {
        return args -> {
            rejectNonScalarArgs(args);
            if (args.isEmpty()) {
                // empty.get() runs per call, so NUMBERDECIMAL() builds a new Decimal128 zero each
                // time.
                return LiteralExpression.of(empty.get());
            }
            else if (args.size() != 1) {
                // Two or more arguments, such as NumberInt(1, 2), are refused.
                throw new IllegalArgumentException(String.format("%s() takes zero or one argument(s)", name));
            }
            // The raw value of the single argument goes to the converter.
            return LiteralExpression.of(converter.apply(args.get2(0).getValue()));
        };
    }

    /**
     * A byte array or a hex string is accepted; any other type throws.
     */
    protected static ObjectId toObjectId(Object arg) {
        // The ObjectId constructors check the form, a 12-byte array or a 24-digit hex string, and
        // fail on anything else.
        if (arg instanceof byte[]) {
            return new ObjectId((byte[]) arg);
        }
        else if (arg instanceof String) {
            return new ObjectId(arg.toString());
        }
        else {
            throw new IllegalArgumentException("argument should be either a string, byte array");
        }
    }

    /**
     * Numbers and numeric strings both pass through convert to the target class and then
     * normalize. Any other type throws.
     */
    protected static Function<Object, Object> numberConverter(Class target) {
        return arg -> {
            Number n;
            // Number arguments pass through asNumber first and throw a bare
            // IllegalArgumentException when it yields nothing.
            if (arg instanceof Number) {
                n = NumberConverter.convert(
                    target,
                    (Number) NumberConverter.asNumber(arg).orElseThrow(IllegalArgumentException::new)
                );
            }
            else if (arg instanceof String) {
                // NumberParser reads the text, so NumberInt('42') parses '42' and converts it with
                // Integer as the target.
                n = NumberConverter.convert(target, NumberParser.parse((String) arg));
            }
            else {
                throw new IllegalArgumentException("argument should be either a string or a number");
            }
            // normalize runs on both paths, so text and number arguments end in the same
            // representation.
            return NumberConverter.normalize(n);
        };
    }

    /**
     * Unlike the others, this builder skips rejectNonScalarArgs. Any argument value is used
     * through its toString().
     */
    protected static Function<ExpressionList, Expression> singleArgFunction(String name, Function<String, Object> converter) {
        return args -> {
            if (args.size() != 1) {
                throw new IllegalArgumentException(String.format("%s() takes one argument", name));
            }
            // toString is taken on whatever the single argument holds, so Symbol(5) yields the
            // symbol "5".
            return LiteralExpression.of(converter.apply(args.get2(0).getValue().toString()));
        };
    }

    /**
     * Requires exactly two arguments: an integer subtype, Long or Integer, and a Base64 string.
     * The subtype is narrowed to a byte, so 256 becomes 0 and 255 becomes -1.
     */
    protected static Expression binData(ExpressionList args) {
        // msg is the usage text put in front of every error below.
        String msg = "BinData(int subtype, String base64Data)";
        // The null check guards direct calls; through callFunction the list is never null.
        if (args == null || args.size() != 2) {
            throw new IllegalArgumentException(msg + ": invalid arguments");
        }

        Object type = args.get2(0).getValue();
        // Only boxed Long or Integer pass; a Double such as 4.0 is refused even though it is
        // whole.
        if (!(type instanceof Long) && !(type instanceof Integer)) {
            throw new IllegalArgumentException(msg + ": invalid first argument, must be an integer");
        }

        Object base64Data = args.get2(1).getValue();
        if (!(base64Data instanceof String)) {
            throw new IllegalArgumentException(msg + ": invalid second argument, must be binary data in Base64 String format");
        }

        byte[] data;
        try {
            // The basic decoder rejects line breaks and characters outside the standard alphabet,
            // such as '-' and '_'. Its failure is rethrown with the usage text.
            data = Base64.getDecoder().decode((String) base64Data);
        } catch (Exception ex) {
            throw new IllegalArgumentException(msg + ": error decode Base64", ex);
        }

        // The decoded bytes are stored as they are, with the narrowed subtype, in a constant
        // literal.
        return LiteralExpression.of(new Binary(((Number) type).byteValue(), data));
    }
}
