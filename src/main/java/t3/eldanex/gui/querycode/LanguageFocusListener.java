package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Handles when focus is gained in language selection and triggers activation callback.
 */
class LanguageFocusListener extends FocusAdapter {
    final QueryCodeWidget owner;

    LanguageFocusListener(QueryCodeWidget owner){
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Focusing the combo counts as interacting with this widget, even without a selection
        // change.
        owner.activate();
    }
}
