/*
 * Base JFace dialog for editing one field value. Subclasses supply the type combo, the value
 * conversion, the validator and the commit step, and call the protected row builders. The type
 * combo must exist with a selection before createValueRow, because the first editor is built for
 * the selected type. setupValueEditor swaps the editor whenever the type changes. createContents
 * then calls updateControls, which only works once the OK button exists, to fill the editor and
 * validate. okPressed closes only when commitInput succeeds; afterwards getFieldValue,
 * getFieldType and getUpdateScope give the results.
 */
package t3.utils.docsview.valueedit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.utils.CollectionStatistics;
import t3.utils.Evaluator;
import t3.utils.docsview.UpdateScope;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.value.ValueEditor;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * The frame of the Edit Value dialog: the document path and field name rows, the scope combo, the
 * value row and its editor for the selected type. OK commits the input; afterwards the getters
 * give the new value, its type and the scope to update.
 */
public abstract class ValueEditorBase extends Dialog {

    protected final Evaluator evaluator;
    /** The types offered in the type combo, in its order. */
    protected final FieldType[] selectableTypes = FieldType.getSelectableTypes();
    /** The scopes offered in the scope combo, in its order; data holds the UpdateScope. */
    protected final List<CollectionStatistics> scopeOptions = new ArrayList<>();

    protected String documentPath;
    protected String fieldName;
    /**
     * Nothing in this class writes fieldType or fieldValue; commitInput must set them for the
     * getters to report a result.
     */
    protected FieldType fieldType;
    protected Object fieldValue;
    protected FieldType originalType;
    protected Object originalValue;
    /**
     * Defaults to the current document until commitInput chooses another scope.
     */
    protected UpdateScope updateScope = UpdateScope.CURRENT_DOCUMENT;
    protected boolean confirmed;

    protected ValueEditor valueEditor;
    protected Combo typeCombo;
    protected Combo scopeCombo;
    protected Label scopeLabel;
    protected Text fieldNameText;
    protected Text documentPathText;
    /** The editors' background when their input is valid. */
    protected Color defaultBackground;
    /**
     * Parent of the value editor; it stays null until createValueRow runs, and setupValueEditor
     * needs it.
     */
    private Composite valueComposite;

    protected ValueEditorBase(Shell parentShell, Evaluator evaluator) {
        super(parentShell);
        this.evaluator = evaluator;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public UpdateScope getUpdateScope() {
        return updateScope;
    }

    protected abstract void createTypeCombo(Composite container);

    /** The value of the field converted to the type, for the editors. */
    protected abstract Object resolveFieldValue(FieldType newType);

    /** Runs after every change of an editor's input; null for none. */
    protected abstract Runnable createValidator();

    /** Reads the controls into the fields; false keeps the dialog open. */
    protected abstract boolean commitInput();

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        // Two columns: labels on the left, controls on the right, with margins of 10 and spacing
        // of 10 horizontally and 8 vertically.
        container.setLayout(GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 8).build());
        return container;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        // The editors are filled once the OK button, which validation enables, exists.
        updateControls();
        return contents;
    }

    protected void createFieldNameRow(Composite container) {
        documentPathText = createRow(container, "Document:");
        // The path is shown for reference only; the field name stays editable.
        documentPathText.setEditable(false);
        fieldNameText = createRow(container, "Field:");
    }

    private static Text createRow(Composite container, String label) {
        new Label(container, SWT.NONE).setText(label);
        Text text = new Text(container, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return text;
    }

    /** The scope label and combo, listing scopeOptions; with one option only, the combo is disabled. */
    protected void createScopeCombo(Composite container) {
        scopeLabel = new Label(container, SWT.NONE);
        scopeCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        scopeCombo.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        for (CollectionStatistics option : scopeOptions) scopeCombo.add(option.label);
        if (!scopeOptions.isEmpty()) scopeCombo.setToolTipText(scopeOptions.get(0).tooltip);
        // No item is selected here, so getSelectionIndex gives -1 until a subclass selects one; an
        // empty list also leaves the combo disabled.
        scopeCombo.setEnabled(scopeOptions.size() > 1);
    }

    /** The "Value:" label and the composite that holds the value editor. */
    protected void createValueRow(Composite container) {
        Label label = new Label(container, SWT.NONE);
        label.setText("Value:");
        label.setLayoutData(GridDataBuilder.defaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
        valueComposite = new Composite(container, SWT.NONE);
        valueComposite.setLayout(GridLayoutBuilder.defaults().numColumns(1).equalWidth(false).spacing(0, 0).build());
        // A width of -1 is SWT.DEFAULT; the 40 pixel height hint gives the row a preferred height
        // whichever editor it holds.
        valueComposite.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).hint(-1, 40).span(3, 1).grab(true, false).build());
        setupValueEditor();
    }

    protected FieldType getSelectedType() {
        // Throws ArrayIndexOutOfBoundsException while the combo has no selection (index -1), so a
        // type must be selected before any editor is built.
        return selectableTypes[typeCombo.getSelectionIndex()];
    }

    /** Replaces the value editor with one for the selected type; types without one get none. */
    protected void setupValueEditor() {
        if (valueEditor != null) {
            // The old editor is disposed first, so only one editor ever occupies the single-column
            // composite.
            valueEditor.dispose();
            valueEditor = null;
        }
        // The factory may return null for a type; the dialog then has no editor and no validator
        // attached.
        valueEditor = CellEditorFactory.createFilterEditor(getSelectedType(), valueComposite);
        if (valueEditor == null) return;
        Runnable validator = createValidator();
        // The subclass's validator runs on every input change of the new editor.
        if (validator != null) valueEditor.addValidator(validator);
        valueEditor.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        // Captured once, from the first editor created, and kept across type changes so validation
        // can restore the normal background.
        if (defaultBackground == null) defaultBackground = valueEditor.getText().getBackground();
    }

    /**
     * Refills the fields and editors, validates and lays the dialog out again. Does nothing while
     * the dialog is being built; createContents calls it once it is.
     */
    protected void updateControls() {
        Button ok = getButton(IDialogConstants.OK_ID);
        // Until createContents has built the button bar, getButton returns null; returning here
        // lets createValueRow build the editor during createDialogArea without validating.
        if (ok == null) return;
        refreshFields();
        Runnable validator = createValidator();
        // With nothing to validate, OK is enabled outright; otherwise the validator is run and
        // OK's state is left to it.
        if (valueEditor == null || validator == null) ok.setEnabled(true);
        else validator.run();
        // layout(true, true) lays out all descendants again, which is needed after an editor has
        // been replaced.
        getShell().layout(true, true);
    }

    /** Puts the field's value, converted to the selected type, into the value editor. */
    protected void refreshFields() {
        // resolveFieldValue converts the stored value to the selected type before it is shown.
        if (valueEditor != null) valueEditor.setValue(resolveFieldValue(getSelectedType()));
    }

    /** The value the value editor holds, or the type's default when there is no editor. */
    protected Object getConvertedValue() {
        // Reads the editor's current input rather than fieldValue, so it reflects edits not yet
        // committed.
        return valueEditor == null ? evaluator.getDefaultValue(getSelectedType()) : valueEditor.getEditor().getValue();
    }

    @Override
    protected void okPressed() {
        // When commitInput returns false, super.okPressed is skipped and the dialog stays open.
        if (commitInput()) super.okPressed();
    }
}
