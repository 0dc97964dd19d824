/*
 * Unchecked exception that collects MongoDB field-name problems into a map from each name to its
 * message, kept in insertion order.
 */
package app.utils.document;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class InvalidFieldNamesException extends RuntimeException {

    protected final Map<String, String> errors = new LinkedHashMap<>();

    public InvalidFieldNamesException(Collection dollarNames, Collection dotNames, Collection indexNames, Collection collisionNames) {
        super("invalid field names for MongoDB");

        // The lists are applied in this order. A name found in more than one list keeps only the
        // last message, at the position where it was first inserted, so a name that both collides
        // and contains '.' reports the dot problem.
        collisionNames.forEach((Consumer<String>) s -> errors.put(s, "field name collision : " + s));
        dollarNames.forEach((Consumer<String>) s -> errors.put(s, "field names cannot contain '$' : " + s));
        dotNames.forEach((Consumer<String>) s -> errors.put(s, "field names cannot contain '.' : " + s));
        indexNames.forEach((Consumer<String>) s -> errors.put(s, "invalid array index in dot notation : " + s));
    }

    public Map<String, String> getErrors() {
        return Collections.unmodifiableMap(errors);
    }

    @Override
    public String toString() {
        return String.format("%s\n\n%s", getMessage(), errors.toString());
    }
}
