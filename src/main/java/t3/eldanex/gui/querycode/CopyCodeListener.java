/*
 * Activates the owner, then copies the text its code editor currently shows to the clipboard.
 * Nothing is regenerated, so the last rendered code is what gets copied.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ClipboardUtil;

/**
 * Handles when copy button is pressed.
 */
class CopyCodeListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    CopyCodeListener(QueryCodeWidget owner){
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.activate();
        ClipboardUtil.copyToClipboard(owner.editor.getText());
    }
}
