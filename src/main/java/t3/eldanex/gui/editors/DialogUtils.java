/*
 * Static helpers that the stored-function actions call to ask for a new name, confirm a removal,
 * build dialog titles and show errors. The class cannot be instantiated.
 */
package t3.eldanex.gui.editors;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * The dialogs of the stored function actions: renaming, removing, and their errors.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Asks for the function's new name, starting from its name.
     * @return The name typed, trimmed; null when cancelled.
     */
    public static String promptName(Shell shell, String name) {
        // The validator returns a message while the text is blank, which keeps OK disabled, so a
        // confirmed dialog always holds a non-blank name.
        InputDialog dialog = new InputDialog(shell, "Rename Function", "New name of the function \"" + name + "\":",
                name, text -> text.isBlank() ? "Enter a name." : null);
        // open blocks until the dialog closes, and getValue is read only after OK.
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }

    /**
     * @return The title of the dialogs an action opens over the shell: the action, followed by the
     * window's title when it has one.
     */
    public static String inputTitle(Shell shell, String action) {
        String window = shell.getText();
        // For example, action "Rename" with window title "Explorer" gives "Rename - Explorer"; an
        // empty or null title gives just "Rename".
        return window == null || window.isEmpty() ? action : action + " - " + window;
    }

    /**
     * @return The names, one a line, to list in a question.
     */
    public static String joinNames(List<String> names) {
        // An empty list gives an empty string.
        return String.join("\n", names);
    }

    /**
     * Asks whether to remove the functions listed.
     */
    public static boolean confirm(Shell shell, String names) {
        // names is shown as given, e.g. as built by joinNames, after a blank line.
        return MessageDialog.openConfirm(shell, "Remove Functions", "Remove these functions?\n\n" + names);
    }

    public static void showError(Shell shell, Exception error) {
        // The error's message becomes the dialog text, and the exception itself is passed along as
        // well.
        ErrorDialogs.showError(shell, "Stored Functions", error.getMessage(), error);
    }
}
