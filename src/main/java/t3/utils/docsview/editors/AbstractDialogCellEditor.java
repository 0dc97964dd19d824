/*
 * Wraps JFace's dialog cell editor and holds the CollectionHistory handed in through setDocument.
 * On macOS, createContents puts a read-only Text in the cell in place of the inherited contents.
 * That Text shows the value, presses the dialog button on Space, cancels on Esc, and has a shared
 * focus listener attached when the editor takes focus. On other systems the inherited contents are
 * kept, and the dialog button gets a traverse listener instead. openDialogBox detaches that focus
 * listener while the subclass's openDialog runs and reattaches it afterwards, so the listener is
 * not notified during the dialog.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.core.history.CollectionHistory;
import t3.utils.OperatingSystem;
import t3.utils.swt.DisplayUtils;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;

public abstract class AbstractDialogCellEditor extends DialogCellEditor implements DocumentAware {
    protected Text macText;
    protected Button dialogButton;
    protected CollectionHistory document;

    public AbstractDialogCellEditor(final Composite parent) {
        super(parent);
    }

    @Override
    public void setDocument(final CollectionHistory document) {
        this.document = document;
    }

    @Override
    public CollectionHistory getDocument() { return document; }

    protected final Object openDialogBox(final Control cellEditorWindow) {
        // The listener must be removed before the dialog opens and restored only after openDialog
        // returns; on other systems macText is null and both steps are skipped.
        if (null != macText) macText.removeFocusListener(getFocusListener());
        Object result = openDialog(cellEditorWindow);
        if (null != macText) macText.addFocusListener(getFocusListener());
        return result;
    }

    protected abstract Object openDialog(final Control cellEditorWindow);

    @Override
    protected Button createButton(final Composite parent) {
        dialogButton = super.createButton(parent);
        // On macOS, traversal is handled by the listener on macText, so the button gets none of
        // its own.
        if (OperatingSystem.isMac()) return dialogButton;
        // outside macOS the button itself handles traversal keys
        dialogButton.addTraverseListener(new DialogButtonTraverseListener(this));
        return dialogButton;
    }

    @Override
    protected Control createContents(final Composite cell) {
        if (!OperatingSystem.isMac()) return super.createContents(cell);
        macText = new Text(cell, SWT.NONE);
        macText.setFont(cell.getFont());
        macText.setBackground(cell.getBackground());
        macText.setEditable(false);
        macText.setDoubleClickEnabled(false);
        macText.addTraverseListener(new MacTextTraverseListener(this));
        ShortcutTable shortcutTable = new ShortcutTable();
        // The lambda reads dialogButton when Space arrives rather than when the table is built, so
        // it still works if createButton assigns the field after this method.
        shortcutTable
                .whenKey(SWT.SPACE)
                .execute(() -> DisplayUtils.pressButton(dialogButton));
        shortcutTable
                .whenKey(SWT.ESC)
                .execute(AbstractDialogCellEditor.this::fireCancelEditor);
        macText.addKeyListener(ShortcutListeners.keyListener(shortcutTable));
        return macText;
    }

    @Override
    protected void updateContents(Object cellEditorValue) {
        if (OperatingSystem.isMac()) {
            // A null value shows as an empty field rather than the text "null".
            if (null == cellEditorValue)
                macText.setText("");
            else
                macText.setText(cellEditorValue.toString());
        } else {
            super.updateContents(cellEditorValue);
        }
    }

    @Override
    protected void doSetFocus() {
        if (OperatingSystem.isMac()) {
            macText.setFocus();
            // The listener is added on each focus request and removed again in deactivate.
            macText.addFocusListener(getFocusListener());
        } else {
            super.doSetFocus();
        }
    }

    private FocusListener focusListener;
    /**
     * One instance is created lazily and reused, because removeFocusListener only detaches the
     * same object that was added.
     */
    private FocusListener getFocusListener() {
        if (focusListener == null) focusListener = new MacFocusListener(this);
        return focusListener;
    }

    @Override
    public void deactivate() {
        // The disposed check avoids calling into a widget that SWT has already torn down when the
        // cell closes.
        if (macText != null && !macText.isDisposed())
            macText.removeFocusListener(getFocusListener());
        super.deactivate();
    }
}
