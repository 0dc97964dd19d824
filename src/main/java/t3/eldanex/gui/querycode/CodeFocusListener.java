package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Handles when focus is gained in the code editor and triggers activation callback.
 */
class CodeFocusListener extends FocusAdapter {
    final QueryCodeWidget owner;

    CodeFocusListener(QueryCodeWidget owner){
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Registered only by the constructor that builds CodeEditorWithMenu.
        owner.activate();
    }
}
