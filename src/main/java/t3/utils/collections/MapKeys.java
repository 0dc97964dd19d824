/*
 * Gives each key of the set that the map has no entry for, in a new unordered set; an empty set
 * gives an empty one.
 */
package t3.utils.collections;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Helpers on the keys of maps.
 */
public final class MapKeys {
    private MapKeys() {
    }

    /** The keys of the set the map lacks. */
    public static Set missingKeys(Set keys, Map map) {
        return (Set) keys.stream().filter(key -> !map.containsKey(key)).collect(Collectors.toSet());
    }
}
