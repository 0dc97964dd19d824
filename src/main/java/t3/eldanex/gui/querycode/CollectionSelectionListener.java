/*
 * Handles the collection tool item: it activates the owning widget and, only while MongoDB Shell
 * is the selected language and the source is a CollectionRef, opens the source's collection in a
 * collection tab.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.command.CollectionRef;

/**
 * Handles when Collection button is pressed.
 */
class CollectionSelectionListener extends SelectionAdapter {
    final QueryCodeWidget owner;
    CollectionSelectionListener(QueryCodeWidget owner){
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.activate();
        if (owner.isMongoShell() && owner.source instanceof CollectionRef) {
            owner.openInCollectionTab();
        }
    }

}
