/*
 * Makes the selection of a widget run the prompt of the ShellTerminalPanel it was given.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The terminal's Run button: runs the prompt's command.
 */
class ExportTask extends SelectionAdapter {

    final ShellTerminalPanel owner;

    ExportTask(ShellTerminalPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runPrompt();
    }
}
