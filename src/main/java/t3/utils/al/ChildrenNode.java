/*
 * A document node as an ordered list of name-to-node pairs; nothing here checks that the names are
 * unique.
 */
package t3.utils.al;

import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * The fields of a document: each field name with the node that gives its value.
 */
public record ChildrenNode(List<Pair<String, Node2>> mappings) implements Node2 {

    public List<Pair<String, Node2>> getMappings() {
        return mappings;
    }

    /** The names of the fields, in order. */
    public List<String> getFieldNames() {
        // Stream.toList gives an unmodifiable list in the pairs' order.
        return mappings.stream().map(Pair::getKey).toList();
    }
}
