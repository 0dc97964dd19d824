package t3.utils.shortcut;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CommandSearch {
    /**
     * Returns all shortcut commands whose description or category path contains the given
     * search term, ignoring case.
     */
    public static List search(List commands, String searchTerm) {
        // Keeps the input order. Every element must be a ShortcutCommand or the cast fails.
        return (List) commands.stream().filter(shortcutCommand -> matches((ShortcutCommand) shortcutCommand, searchTerm)).collect(Collectors.toList());
    }

    /**
     * Checks whether a command matches the text (via description and category).
     */
    private static boolean matches(ShortcutCommand shortcutCommand, String searchTerm) {
        List<String> texts = new ArrayList<>();
        texts.add(shortcutCommand.getDescription());
        texts.addAll(shortcutCommand.getCategory().getPath().stream().map(ActionCategory::getDisplayString).collect(Collectors.toList()));
        // The term is searched in the description and in every category name from root to leaf, so
        // "Main menu" selects all commands below it. A null term matches nothing.
        return texts.stream().anyMatch(s -> StringUtils.containsIgnoreCase(s, searchTerm));
    }

}
