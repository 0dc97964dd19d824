/*
 * Marker constants that ListParser matches: "- " and "* " bullets, and digits followed by a dot
 * and whitespace for ordered items.
 */
package t3.eldanex.gui.chatGPT.response.parser;

import java.util.regex.Pattern;

final class ListMarkers {

    static final String DASH_PREFIX = "- ";
    static final String STAR_PREFIX = "* ";
    static final Pattern ORDERED_PATTERN = Pattern.compile("^\\d+\\.\\s+.*");

    private ListMarkers() {
        // Utility class, no instances
    }
}
