/*
 * Compares a query with a node's text and returns whatever result the calling search expects.
 */
package app.utils.document;

/**
 * Matches a search query against the text of a node; the result is whatever the search needs
 * (a Boolean, a list of match ranges...).
 */
@FunctionalInterface
public interface ValueMatcher {

    Object apply(String query, String text);
}
