/*
 * Holds the named live objects passed to a state's create methods, filled in order from
 * alternating key and value arguments. get, getValue and getParam all read the same map and give
 * null for a missing key.
 */
package t3.utils.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters handed to a handler when it is restored from a saved state: the live objects (parent,
 * owner, widget...) that the saved values cannot hold.
 */
public class ParamMap {

    private final Map<String, Object> params = new LinkedHashMap<>();

    /**
     * @param keysAndValues Alternating keys and values: "parent", parent, "style", style...
     */
    public ParamMap(Object... keysAndValues) {
        // Keys must be Strings and must come in pairs. An odd count fails on the last key with
        // ArrayIndexOutOfBoundsException, and a repeated key keeps its later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    public Object get(String key) {
        return params.get(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public Object getParam(String key) {
        return get(key);
    }
}
