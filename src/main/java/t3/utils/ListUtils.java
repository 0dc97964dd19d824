package t3.utils;

import java.util.Collection;
import java.util.List;

/**
 * Helpers for lists.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** The items of the collection that are of the type, in order. */
    public static List ofType(Collection items, Class type) {
        return (List) items.stream().filter(type::isInstance).toList();
    }
}
