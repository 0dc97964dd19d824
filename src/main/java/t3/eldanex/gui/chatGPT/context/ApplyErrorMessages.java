/*
 * Builds the three-line prompt shown when a result's query kind does not fit the current tab,
 * asking whether to open it in a new tab instead. buildMismatchMessage combines three pieces: a
 * tab label and an accepted format taken from the target's TabKind, a label for the result's
 * QueryKind, and a matching indefinite article. Null inputs fall back to generic wording.
 */
package t3.eldanex.gui.chatGPT.context;

import t3.mcp.targets.McpTarget;
import t3.mcp.targets.TabKind;

final class ApplyErrorMessages {

    private ApplyErrorMessages() {
    }

    static String buildMismatchMessage(McpTarget target, QueryKind kind) {

        String tabName = tabLabel(target != null ? target.getKind() : null);
        String accepted = describeKind(target != null ? target.getKind() : null);
        String queried = queryLabel(kind);

        // With an Aggregation tab and FIND_QUERY this reads "Aggregation tab accepts Aggregation
        // query only, but this is a Find query"; a null target yields "tab" and "supported
        // query/script formats".
        return "This result can't be applied to the current " + tabName + ".\n"
             + tabName + " accepts " + accepted + " only, but this is " + articleFor(queried) + " " + queried + ".\n"
             + "Open this result in a new tab instead?";
    }

    private static String describeKind(TabKind kind) {

        if (kind == null) {
            return "supported query/script formats";
        }

        return switch (kind) {
        case COLLECTION_VIEWER, VIEW -> "Find query";
        case AGGREGATION -> "Aggregation query";
        case INTELLISHELL -> "Script";
        default -> "supported query/script formats";
        };
    }

    private static String tabLabel(TabKind kind) {

        if (kind == null) {
            return "tab";
        }

        return switch (kind) {
        case COLLECTION_VIEWER -> "Collection tab";
        case VIEW -> "View tab";
        case AGGREGATION -> "Aggregation tab";
        case INTELLISHELL -> "IntelliShell tab";
        default -> "tab";
        };
    }

    private static String queryLabel(QueryKind kind) {

        if (kind == null) {
            return "Script";
        }

        return switch (kind) {
        case FIND_QUERY -> "Find query";
        case AGGREGATION -> "Aggregation query";
        case SCRIPT -> "Script";
        };
    }

    private static String articleFor(String word) {

        if (word == null || word.isBlank()) {
            return "a";
        }

        // Only the first letter decides: "Aggregation query" gets "an", while "Find query" and
        // "Script" get "a".
        return switch (Character.toLowerCase(word.charAt(0))) {
        case 'a', 'e', 'i', 'o', 'u' -> "an";
        default -> "a";
        };
    }
}
