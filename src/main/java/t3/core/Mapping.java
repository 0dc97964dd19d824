/*
 * Lets lambdas that throw checked exceptions be used where a Function is required, with the
 * checked exception wrapped.
 */
package t3.core;

import java.util.function.Function;

/**
 * Adapts functions that throw checked exceptions to {@link Function}, e.g. for {@code Optional.map}.
 */
public final class Mapping {

    /** A function that may throw a checked exception. */
    @FunctionalInterface
    public interface ThrowingFunction<T, R> {
        R apply(T t) throws Exception;
    }

    private Mapping() {
    }

    /**
     * Wrap the function; a checked exception it throws is rethrown as a {@link RuntimeException}.
     */
    public static <T, R> Function<T, R> wrap(final ThrowingFunction<T, R> fn) {
        return t -> {
            try {
                return fn.apply(t);
            } catch (RuntimeException e) {
                // Unchecked exceptions pass through unwrapped, so callers still catch them by
                // their own type; only checked ones get the RuntimeException wrapper, with the
                // original as its cause.
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
