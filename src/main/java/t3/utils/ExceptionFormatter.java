/*
 * Walks an exception's cause chain, describes each link with a function and joins the non-blank
 * texts with "; caused by: ". The one-argument format supplies a describer built from the simple
 * class name and the message.
 */
package t3.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Turns an exception and its chain of causes into one line of text, outermost first, e.g.
 * "IOException: cannot read; caused by: EOFException: end of file".
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /** Describes each exception of the chain by its simple class name and message. */
    public static String format(Throwable throwable) {
        // A null message gives the class name alone, so an EOFException without a message reads
        // "EOFException".
        return format(throwable, t -> t.getMessage() == null
                ? t.getClass().getSimpleName()
                : t.getClass().getSimpleName() + ": " + t.getMessage());
    }

    /**
     * Describes each exception of the chain with {@code describer}; blank descriptions are left
     * out.
     */
    public static String format(Throwable throwable, Function<Throwable, String> describer) {
        List<String> parts = new ArrayList<>();
        // Visited throwables are tracked by identity, not equals. When a cause chain loops back,
        // add returns false and the walk ends instead of running forever. A null throwable gives
        // an empty string.
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Throwable t = throwable; t != null && seen.add(t); t = t.getCause()) {
            String text = describer.apply(t);
            if (text != null && !text.isBlank()) {
                parts.add(text);
            }
        }
        return String.join("; caused by: ", parts);
    }
}
