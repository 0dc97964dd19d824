/*
 * Holds the user's search text as given and hands it back trimmed, or as no search when it is
 * missing or blank.
 */
package t3.utils.gui;

import java.util.Optional;

/**
 * A search typed by the user; blank text is no search.
 */
public class SearchQuery {

    private final String text;

    public SearchQuery(String text) {
        this.text = text;
    }

    public Optional<String> getText() {
        // Null, "" and "   " all give an empty Optional; " ab " gives "ab".
        return Optional.ofNullable(text).map(String::trim).filter(t -> !t.isEmpty());
    }
}
