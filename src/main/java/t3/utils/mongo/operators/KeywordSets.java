/*
 * Holds one read-only set built with Set.of, so any attempt to change it throws
 * UnsupportedOperationException.
 */
package t3.utils.mongo.operators;

import java.util.Set;

/**
 * Sets of completion kinds, as the TypeScript language service names them.
 */
public final class KeywordSets {

    /** The kinds of the language's own words (var, function, return...), which warm-up primes. */
    public static final Set<String> completionKinds = Set.of("keyword");

    private KeywordSets() {
    }
}
