/*
 * Prefixes that ListParser puts in front of list items to build their indented display form.
 */
package t3.eldanex.gui.chatGPT.response.parser;

final class ListPrefixes {

    static final String BULLET_PREFIX = "  \u2022 ";
    static final String INDENT = "  ";

    private ListPrefixes() {
        // Utility class, no instances
    }
}
