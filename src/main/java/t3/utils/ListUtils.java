/*
 * Static helpers for filtering a collection by type, indexing it by key, and finding a cause in an
 * exception chain.
 */
package t3.utils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Helpers for lists.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** The items of the collection that are of the type, in order. */
    public static List ofType(Collection items, Class type) {
        // isInstance also keeps items of subclasses and drops nulls; Stream.toList gives an
        // unmodifiable list.
        return (List) items.stream().filter(type::isInstance).toList();
    }

    /** The items by the key each gives; of items with the same key the last one stays. */
    public static <K, T> Map<K, T> indexBy(Collection<T> items, Function<T, K> key) {
        Map<K, T> map = new LinkedHashMap<>();
        // A repeated key keeps its first position but takes the later item, so "ab" and "ac" keyed
        // by first letter give {a=ac}.
        items.forEach(item -> map.put(key.apply(item), item));
        return map;
    }

    /** The first throwable of the type in the chain of causes of t, or null. */
    public static <T extends Throwable> T findCause(Throwable t, Class<T> type) {
        // Commons Lang checks t itself first and counts subclasses of type as matches.
        return ExceptionUtils.throwableOfType(t, type);
    }
}
