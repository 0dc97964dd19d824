/*
 * Text cell editor for one FieldType whose "..." button opens the matching dialog from
 * CellEditorFactory.createDialogEditor, seeded with the current value. OK sets the dialog's result
 * and applies it; any other outcome cancels the edit. While a dialog is showing, dialogOpened is
 * true. Focus loss is handled later on the UI thread so it can see where focus went, and on macOS
 * it uses that flag so opening a dialog does not end the edit.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.utils.document.FieldType;
import t3.core.history.CollectionHistory;
import t3.utils.OperatingSystem;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;

public class TypedTextCellEditor extends ValidatingTextCellEditor implements DocumentAware {
    protected final FieldType fieldType;
    protected boolean dialogOpened = false;
    private CollectionHistory document;

    public TypedTextCellEditor(final Composite parent, final FieldType fieldType) {
        super(parent);
        this.fieldType = fieldType;
    }

    @Override
    public void setDocument(final CollectionHistory document) {this.document = document;}
    @Override
    public CollectionHistory getDocument() {return document;}

    @Override
    protected Control createControl(final Composite parent ) {
        final Control contentPanel = super.createControl(parent);
        text.addFocusListener(new TextFocusListener(this));
        browseButton.setLayoutData(GridDataBuilder.create().alignment( SWT.FILL, SWT.FILL ).grab( false, true ).build());
        browseButton.setVisible( true );
        // Esc while the button has focus cancels, like Esc in the text field.
        browseButton.addListener(SWT.KeyDown, e->{
           if(e.character == SWT.ESC)
               fireCancelEditor();
        });
        browseButton.addListener(SWT.Selection, e -> {
            dialogOpened = true;
            EditorDialog editorDialog = CellEditorFactory.createDialogEditor(fieldType, parent.getShell(), document);
            // Types with no dialog reset the flag and leave the edit untouched.
            if (editorDialog == null) {
                dialogOpened = false;
                return;
            }
            // getValue goes through doGetValue, so an invalid edit seeds the dialog with the
            // original value.
            editorDialog.setInitialValue(getValue());
            // RegexEditorDialog's OK button uses ID 0, which matches OK_ID here.
            if (IDialogConstants.OK_ID == editorDialog.open()) {
                dialogOpened = false;
                setValue(editorDialog.getResult());
                fireApplyEditorValue();
            } else {
                dialogOpened = false;
                fireCancelEditor();
            }
        });
        return contentPanel;
    }

    @Override
    protected void focusLost() {
        final Display display = Display.getCurrent();
        // Running later lets focus settle first; the edit ends only if focus is no longer inside
        // the editor's control.
        display.asyncExec(() -> {
            // If the display closed before the task ran, nothing is touched.
            if(display.isDisposed()) return;
            if(DisplayUtils.hasFocusWithin(getControl())) return;
            if(OperatingSystem.isMac()){
                if(!dialogOpened) super.focusLost();
            }else{
                // Outside macOS, the open dialog is not tracked by the flag; focus landing on the
                // button simply keeps the edit alive.
                if(display.getFocusControl() == browseButton) return;
                super.focusLost();
            }
        });
    }
}
