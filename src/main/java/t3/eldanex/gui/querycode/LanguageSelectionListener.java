package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Class to handle when language is selected from the dropdown.
 */
class LanguageSelectionListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    LanguageSelectionListener(QueryCodeWidget owner){
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Regenerates code for the new selection; if that fails, the combo reverts to the stored
        // language.
        owner.onLanguageChanged();
    }
}
