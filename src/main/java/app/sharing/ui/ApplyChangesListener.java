/*
 * On selection runs the prepare action and then refreshes the share dialog, so the refresh shows
 * what prepare changed.
 */
package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.PrepareAction;

class ApplyChangesListener extends SelectionAdapter {
    final ShareDialog dialog;
    final PrepareAction prepareAction;

    ApplyChangesListener(ShareDialog dialog, PrepareAction prepareAction) {
        this.dialog = dialog;
        this.prepareAction = prepareAction;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        prepareAction.prepare();
        dialog.refresh();
    }
}
