/*
 * Handles the IntelliShell tool item by activating the owning widget and, only while MongoDB Shell
 * is the selected language, opening the source in IntelliShell, whatever the source's type.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles when IntelliShell button is pressed.
 */
class IntelliShellSelectionListener extends SelectionAdapter {
    final QueryCodeWidget owner;
    IntelliShellSelectionListener(QueryCodeWidget owner){
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.activate();
        if (owner.isMongoShell()) {
            owner.openInIntelliShell();
        }
    }
}
