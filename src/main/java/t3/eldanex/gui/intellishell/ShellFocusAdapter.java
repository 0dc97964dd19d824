package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorStage;
import t3.utils.swt.DisplayUtils;

/**
 * Sets the active editor on the owning pane and reactivates its shell when focus is lost.
 */
class ShellFocusAdapter extends FocusAdapter {
    final EditorStage focusTarget;
    final ShellPane owner;

    ShellFocusAdapter(ShellPane owner, EditorStage focusTarget) {
        this.owner = owner;
        this.focusTarget = focusTarget;
    }

    //// FocusAdapter

    @Override
    public void focusGained(FocusEvent e) {
        // The editor that gains focus becomes the pane's active editor.
        owner.activeEditor = focusTarget;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Skipped when the shell is already disposed, since setActive would fail on it.
        if (DisplayUtils.isDisposed(owner.activeShell)) {
            return;
        }

        owner.activeShell.setActive(true);
    }
}
