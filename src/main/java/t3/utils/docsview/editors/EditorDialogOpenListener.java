/*
 * Listens for selection on a widget and, on each selection, asks the given StringEditorDialog's
 * dialogOpener to open.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Responsible only for opening editor.
 */
class EditorDialogOpenListener extends SelectionAdapter {
	final StringEditorDialog editor;
	
	EditorDialogOpenListener( StringEditorDialog editor ) {
		this.editor = editor;
	}

	@Override 
	public void widgetSelected(SelectionEvent e) {
		editor.dialogOpener.open();
	}
}
