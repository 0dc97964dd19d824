/*
 * Base for value inputs outside the table. It builds a two-column panel with the text in the first
 * column, and addDialogButton can put a "..." button in the second. Subclasses supply getValue,
 * setValue and validation. The button copies the current value into the type's dialog and, on OK,
 * writes the result back through setValue. dispose removes the panel together with its text and
 * button.
 */
package t3.utils.docsview.editors.inputs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.EditorDialog;
import t3.utils.docsview.editors.value.ValueEditor;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * A value input made of a text and, for some types, a "..." button beside it.
 */
public abstract class DocumentEditor implements ValueEditor, ValueEditor.Input {

    protected final Composite panel;
    protected final Text text;
    protected final Evaluator evaluator;

    protected DocumentEditor(Composite parent, int textStyle, Evaluator evaluator) {
        this.evaluator = evaluator;
        panel = new Composite(parent, SWT.NONE);
        // Two columns even with no button; the text then takes the first column and grows into the
        // free space.
        panel.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).spacing(5, 0).build());
        text = new Text(panel, textStyle);
        text.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    /** Adds a "..." button that edits the value in the type's dialog. */
    protected void addDialogButton(FieldType type) {
        Button button = new Button(panel, SWT.PUSH);
        button.setText("...");
        button.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
        button.addListener(SWT.Selection, e -> {
            // Passes null for the CollectionHistory, so a TextEditorDialog made here starts no
            // operation when it opens.
            EditorDialog dialog = CellEditorFactory.createDialogEditor(type, panel.getShell(), null);
            dialog.setInitialValue(getValue());
            // On Cancel the value is left as it was.
            if (dialog.open() == Window.OK) setValue(dialog.getResult());
        });
    }

    @Override
    public Input getEditor() {
        // The editor serves as its own input.
        return this;
    }

    @Override
    public Text getText() {
        return text;
    }

    @Override
    public void setLayoutData(Object layoutData) {
        // Layout data goes on the panel, because the panel, not the text, is the parent's child.
        panel.setLayoutData(layoutData);
    }

    @Override
    public void dispose() {
        panel.dispose();
    }
}
