/*
 * Holds a tree node's saved key-value state, copied in at construction and copied out by toMap, so
 * the node and its callers never share a map.
 */
package t3.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One saved node of a tree: the node's own saved state plus entries about its place in the tree,
 * such as whether it was expanded.
 */
public class StateNode {

    /**
     * LinkedHashMap keeps keys in the order first put, so a saved map comes back in the same
     * order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * @param saved The node's saved values; later changes to this map do not reach the node
     */
    @SuppressWarnings("unchecked")
    public StateNode(Map saved) {
        values.putAll(saved);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * @return A copy of the values, to save or to restore the node from.
     */
    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(values);
    }
}
