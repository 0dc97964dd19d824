package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.AppWindow;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Utility class for detecting destructive MongoDB Shell commands and prompting
 * users for confirmation before execution.
 *
 * <p>This class analyzes scripts for commands that can delete data or modify
 * database structures. When destructive commands are detected, users are
 * presented with a confirmation dialog.</p>
 */
public class DestructiveCommands {

    /** Regex for opening parenthesis */
    public static final String OPEN_PAREN_REGEX = "\\(";

    /** Regex for closing parenthesis */
    public static final String CLOSE_PAREN_REGEX = "\\)";

    /** Regex for dot followed by optional whitespace */
    public static final String DOT_WHITESPACE_REGEX = "\\.\\s*";

    /**
     * Analyzes the given script to find destructive commands that match the
     * defined patterns.
     *
     * @param script the MongoDB Shell script to analyze
     * @return a list of destructive command patterns found in the script,
     *         or an empty list if no destructive commands were detected
     */
    public static List findDestructiveCommands(String script) {
        // Every pattern is tested, so one script can report several kinds. Results follow enum
        // declaration order, and each kind appears at most once.
        List found = new ArrayList<>();
        try {
            // Null, empty and whitespace-only scripts report nothing.
            if (StringUtils.isBlank(script)) {
                return found;
            }
            for (DestructiveCommandPattern destructiveCommand : DestructiveCommandPattern.values()) {
                Matcher matcher = destructiveCommand.getPattern().matcher(script);
                if (matcher.find()) {
                    found.add(destructiveCommand);
                }
            }

        } catch (Exception ex) {
        }
        return found;
    }

    /**
     * Prompts the user for confirmation if destructive commands were found.
     * Shows a confirmation dialog with OK and Cancel buttons.
     *
     * @param destructiveCommands the list of destructive commands found (may be empty)
     * @return true if the user confirms execution or if no destructive commands
     *         were found, false if the user cancels the operation
     */
    public static boolean confirmProceed(List destructiveCommands) {
        // With nothing found, no dialog is shown and execution proceeds.
        if (destructiveCommands.isEmpty()) {
            return true;
        }

        Shell eldanex_shell = AppWindow.getShell();
        // The dialog is parented on the main application window; OK is index 0 and Cancel is index
        // 1.
        int result = ErrorDialogs.openMessage(eldanex_shell,
                "Destructive commands detected",
                "This script contains potentially destructive commands. Would you like to proceed?",
                MessageDialog.WARNING,
                new String[]{ IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                1); // Default button index: Cancel

        return result == 0; // return true when OK is pressed (index 0)
    }
}
