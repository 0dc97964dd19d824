/*
 * Runs a dialog that edits one document field's value and type, and chooses which documents the
 * change applies to. openForValue stores the field's path, name, value, type and two flags, then
 * opens the dialog. createDialogArea builds every row from those values, so they must be set
 * first. The user either forces a new value through the base class's value editor or converts the
 * existing value to the selected type, with a fallback editor rebuilt for that type. A shared
 * validator marks whichever editor is active and toggles OK, and commitInput copies scope, type
 * and value back into fields for the caller.
 */
package t3.utils.docsview.valueedit;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.CollectionHistory;
import t3.utils.CollectionStatistics;
import t3.utils.Evaluator;
import t3.utils.docsview.UpdateScope;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.value.ValueEditor;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.gui.ColorUtil;
import t3.utils.testing.SWTBotUtils;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactory;

/**
 * Edit a single field value dialog.
 */
public class EditValueDialog extends ValueEditorBase {
	/**
	 * Set by openForValue. When false, only the current-document scope is offered, and that entry
	 * gets the array-element tooltip.
	 */
	protected boolean topLevelField = false;
	/**
	 * Set by openForValue. The three query-based scopes are added only when this and topLevelField
	 * are both true.
	 */
	protected boolean queryAvailable = false;
	
	protected Composite fallbackEditorComposite;
	/**
	 * Editor for the fallback value in convert mode. rebuildConvertEditor disposes and replaces
	 * it, and it stays null when no type is selected or the factory returns no editor.
	 */
	protected ValueEditor convertEditor = null;
    private Composite convertComposite;
	
	Button convertButton;
    Button forceButton;
    private Label fallbackLabel;
    
    /**
     * Set to true by commitInput only when convert mode was chosen and a convert editor existed;
     * nothing in this class sets it back to false.
     */
    private Boolean convertSelected = false;
    private String convertHelpText = "When 'Only change type' option is selected an attempt will be made to"
			+ " convert the fields' values according to the new type. If this conversion fails the "
			+ "Fallback Value will be used instead."
			+ "\n\n"
			+ "Example: The value 3 can be converted to the string \"3\". However, the string \"Foo\" "
			+ "cannot be converted to an Integer, and in this case, the Fallback Value is used as the "
			+ "field's new value.";
	private String forceHelpText= "When 'Always change value' option is selected the fields' values will" + 
			" be set to the Value entry.";
	
	/*Options for Collection History*/
    CollectionHistory collectionHistory;
    
    public EditValueDialog(Shell parentShell, Evaluator evaluator) {
        super(parentShell, evaluator);
    }
    
    /**
     * Run dialog for lone field edit.
     *
     * Fields that are not top-level can only be set in the current document, and that
     * is enforced by the UI.
     */
    public int openForValue(DocumentNode selectedDocument, String fieldName, Object value,
            FieldType type, boolean hasQueryMatches, boolean isTopLevelField) {
    	// These fields are read while open builds the dialog area, so they have to be assigned
    	// before super.open(), whose return code is passed back unchanged.
    	this.documentPath = selectedDocument.getPathString();		
        this.fieldName = fieldName;
        fieldType = type;
        fieldValue = value;
        topLevelField = isTopLevelField;
        queryAvailable = hasQueryMatches;
        return super.open();
    }
    
    @Override
    protected void configureShell(Shell shell) {
    	super.configureShell(shell);
    	shell.setText("Edit Value");
    }
    
    @Override
    protected boolean isResizable() {
        return false;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // Order matters here: createTypeCombo must run before createModeOptions, because the
        // fallback row builds its editor from the type combo's selection. scopeOptions is also
        // filled before the scope combo is set up.
        final Composite container = (Composite) super.createDialogArea(parent);
        createFieldNameRow(container);
        fieldNameText.setEditable(false);
        fieldNameText.setBackground(container.getBackground());
        createTypeCombo(container);
        
        addOverwriteOptions();
    	setupOverwriteCombo(container);
        
    	attachShellListener();
    	
    	createModeOptions(container);
        createHistoryOptions(parent);
        return container;
    }
    
    /**
     * Builds the scope entries in a fixed order. commitInput reads scopeOptions at the combo's
     * selection index, so the combo entries must follow this order. A nested field gets 1 entry, a
     * top-level field with no query matches gets 4, and one with matches gets 7.
     */
    private void addOverwriteOptions() {
    	CollectionStatistics ds= new CollectionStatistics();
        ds.label = "Current document only";
        if (topLevelField) {
            ds.tooltip = "Select this option if you want to overwrite this field only in the selected document.";
        } else {
            ds.tooltip = "This field is part of an array element.\n It can only be edited in this document.";
        }
        ds.data = UpdateScope.CURRENT_DOCUMENT;
        scopeOptions.add(ds);
        
        // The query-based scopes are offered only for top-level fields when the current query has matches.
        if (queryAvailable && topLevelField) {
            ds= new CollectionStatistics();
            ds.label = "Documents matching query criteria";
            ds.tooltip = "Select this option if you want to set this field in all documents that match your current query criteria.";
            ds.data = UpdateScope.RESULT_SET;
            scopeOptions.add(ds);
            
            ds= new CollectionStatistics();
            ds.label = "Documents matching query criteria that have this field";
            ds.tooltip = "Select this option if you want to overwrite this field in all documents that \n" +
            "1) have this field, and\n2) match your current query criteria.";
            ds.data = UpdateScope.RESULT_SET_WITH_FIELD_PRESENT;
            scopeOptions.add(ds);

            ds= new CollectionStatistics();
            ds.label = "Documents matching query criteria that do not have this field";
            ds.tooltip = "Select this option if you want to add this field in all documents that \n" +
            "1) do not have this field, and\n2) match your current query criteria.";
            ds.data = UpdateScope.RESULT_SET_WITH_FIELD_NOT_PRESENT;
            scopeOptions.add(ds);
            
        }
        
        // The collection-wide scopes need a top-level field but do not depend on query matches.
        if (topLevelField) {
            ds= new CollectionStatistics();
            ds.label = "All documents in collection";
            ds.tooltip = "Select this option if you want to set this field in all documents in the collection.";
            ds.data = UpdateScope.ALL_DOCUMENTS;
            scopeOptions.add(ds);

            ds= new CollectionStatistics();
            ds.label = "All documents in collection that have this field";
            ds.tooltip = "Select this option if you want to overwrite this field in all documents in the collection that have this field.";
            ds.data = UpdateScope.ALL_DOCUMENTS_WITH_FIELD_PRESENT;
            scopeOptions.add(ds);
            ds= new CollectionStatistics();
            ds.label = "All documents in collection that do not have this field";
            ds.tooltip = "Select this option if you want to add this field in all documents in the collection that do not have this field.";
            ds.data = UpdateScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT;
            scopeOptions.add(ds);
        }
    }

	private void setupOverwriteCombo(final Composite container) {
		createScopeCombo(container);
		scopeCombo.addSelectionListener(new OverwriteComboListener(this));
        scopeLabel.setText("Set this field in:");
        SWTBotUtils.setId(scopeCombo, "EDIT_VALUE_OVERWRITE_COMBO");
        // Index 0 is the current-document entry, because addOverwriteOptions adds it first in
        // every case, so that is the default scope.
        scopeCombo.select(0);
	}

	private void attachShellListener() {
		final Shell shell= getShell();
    	// getShell() may still be null at this point, and the listener is then not attached.
    	if (null != shell) {
    		shell.addShellListener(new MapReduceEditor(this));	    	
    	} 
	}
    
    private void createModeOptions(Composite container) {
        Composite optionsComposite= new Composite(container, SWT.NONE);
        optionsComposite.setLayoutData(
        		GridDataBuilder.defaults().span(3, 1).align(SWT.FILL, SWT.CENTER).build());
        optionsComposite.setLayout(
        		GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).spacing(0, 0).build());
        
        createForceOption(optionsComposite);
        createConvertOption(optionsComposite);
        
        // This needs convertButton and fallbackEditorComposite, so both options must be created
        // first. It starts the dialog in force mode with the convert option disabled.
        setEditingEnabled(false);
    }
    
	private void createForceOption(Composite optionsComposite) {
		forceButton= new Button(optionsComposite, SWT.RADIO);
        // Force is the initial mode; setEditingEnabled also reselects it whenever editing is
        // disabled.
        forceButton.setSelection(true);
        forceButton.setText("Always change value (\"Force\")");       
        forceButton.addSelectionListener(new ForceButtonListener(this));
        DisplayUtils.addHelp(optionsComposite, forceHelpText);	
		
		Composite forceComposite= new Composite(optionsComposite, SWT.NONE);
		forceComposite.setLayoutData(GridDataBuilder.defaults().align(
				SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
		forceComposite.setLayout(GridLayoutBuilder.defaults().numColumns(4).equalWidth(true).
				extendedMargins(20, 0, -10, -10).build());
        
		createValueRow(forceComposite);	
	}
	
	private void createConvertOption(Composite optionsComposite) {
        convertButton = new Button(optionsComposite, SWT.RADIO);
        convertButton.setText("Only change type (\"Convert\")");
        SWTBotUtils.setId(convertButton, "EDIT_VALUE_CONVERT_BUTTON");
        convertButton.addSelectionListener(
        		new ConvertButtonListener(this));
        
        DisplayUtils.addHelp(optionsComposite, convertHelpText);    

        convertComposite = new Composite(optionsComposite, SWT.NONE);
        convertComposite.setLayoutData(GridDataBuilder.defaults().align(
        		SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
        convertComposite.setLayout(GridLayoutBuilder.defaults().numColumns(4).equalWidth(true).
        		extendedMargins(20, 0, -10, -10).build());
        // This also builds the first convert editor, which reads typeCombo's selection.
        createFallbackRow(convertComposite);
	}
	
	private void createHistoryOptions(Composite container) {
		// No history controls are added when history is unsupported.
		if(!collectionHistory.isSupported()) return;
        Composite optionsComposite = new Composite(container, SWT.NONE);
        optionsComposite.setLayout(
        		GridLayoutBuilder.defaults().numColumns(1).equalWidth(false).
        		margins(10, 10).spacing(10, 10).build());
        
		final Button checkbox = new Button(optionsComposite, SWT.CHECK);
		checkbox.setLayoutData(
				GridDataBuilder.defaults().align(
						4, 4).grab(true, false).build());
		checkbox.setText("Add documents updated through this operation to Collection History.");
		// The enabled state is computed once, when the dialog is built. The box is enabled only if
		// history is enabled and available. Its selection mirrors the add-updated-documents setting.
		checkbox.setEnabled(collectionHistory.isEnabled() && collectionHistory.isAvailable());
		checkbox.setSelection(collectionHistory.isAddUpdatedDocuments());
		checkbox.addSelectionListener(new CollectionHistoryListener(this, checkbox));

		final Text statusText = new Text(optionsComposite, SWT.WRAP);
		statusText.setLayoutData(
				GridDataBuilder.defaults().align(
						4, 4).grab(true, false).build());
		statusText.setEditable( false );
		statusText.setBackground(container.getBackground());
		statusText.setText("This may increase the time necessary to complete this operation.");
		// The note is greyed out unless history is enabled, available and already set to add
		// updated documents. Like the check box, this state is not recomputed when the box is
		// toggled.
		statusText.setEnabled(collectionHistory.isEnabled() && collectionHistory.isAvailable() && collectionHistory.isAddUpdatedDocuments());
	}
	
	public void setCollectionHistory(CollectionHistory history){
		collectionHistory = history;
	}
	
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // create OK and Cancel buttons
    	createButton(parent, IDialogConstants.OK_ID, "Set Value", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    /**
     * Converts the value the dialog opened with from originalType to newType. If conversion yields
     * null, the current fieldValue is kept when newType equals fieldType; otherwise the
     * evaluator's default for newType is used. For example, on a String field where the conversion
     * to String returns null, fieldValue comes back unchanged.
     */
    @Override
    protected Object resolveFieldValue(FieldType newType) {
    	Object convertedValue = evaluator.convert(
    			originalType, originalValue, newType);
        if (null == convertedValue) {
        	if (newType == fieldType) {
        		return fieldValue;
        	} else {
        		return evaluator.getDefaultValue(newType);
        	}
        } else {
        	return convertedValue;
        }
    }
    
    /**
     * The validator checks only the editor matching the selected radio: the convert editor in
     * convert mode, otherwise the value editor. A non-empty error message sets the error colour on
     * that editor's text and disables OK. A null or empty message restores defaultBackground and
     * re-enables OK.
     */
    @Override
    protected Runnable createValidator() {
        return new Runnable() {
            @Override
            public void run() {
            	ValueEditor validationEditor = convertButton.getSelection()?
               		 	convertEditor : valueEditor;
                if (!Strings.isNullOrEmpty(validationEditor.getEditor().getErrorMessage())) {
                    validationEditor.getText().setBackground(ColorUtil.getErrorColor());
                    getButton(IDialogConstants.OK_ID).setEnabled(false);
                } else {
                    validationEditor.getText().setBackground(defaultBackground);
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
                return;
            }
        };
    }
    
    @Override
    protected void setupValueEditor() {
    	// The base class builds valueEditor first, and its text is tagged for UI tests only if it
    	// exists.
    	super.setupValueEditor();
    	if(valueEditor != null)
    		SWTBotUtils.setId(valueEditor.getText(), "EDIT_VALUE_VALUE_EDITOR");
    }
    
    protected void createFallbackRow(Composite container) {
        // fallback row
        fallbackLabel = new Label(container, SWT.NONE);
        fallbackLabel.setText("Fallback Value:");
        fallbackLabel.setLayoutData(GridDataBuilder.defaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());

        fallbackEditorComposite = new Composite(container, SWT.NONE);
        fallbackEditorComposite.setLayout(GridLayoutBuilder.defaults().numColumns(1).equalWidth(false).spacing(0, 0).build());
        fallbackEditorComposite.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).hint(-1, 40).span(3, 1).grab(true, false).build());
        rebuildConvertEditor();
    }
    
    /**
     * Recreate custom CellEditor for convert data type.
     */
    final void rebuildConvertEditor() {
        // The old editor is disposed first, so fallbackEditorComposite holds at most one convert
        // editor after each rebuild.
        if (null != convertEditor) {
            convertEditor.dispose();
            convertEditor = null;
        }

        int selectionIndex = typeCombo.getSelectionIndex();
        // With nothing selected in the type combo, convertEditor is left null.
        if (selectionIndex < 0) {
            return;
        }
        FieldType selectedType = selectableTypes[selectionIndex];

        convertEditor = CellEditorFactory.createFilterEditor(selectedType, fallbackEditorComposite);
        // The factory may return no editor for a type. Convert mode then has nothing to validate,
        // and getConvertedValue returns null.
        if (null == convertEditor) {
            return;
        }

        // register the editor for UI tests and hook up validation
        SWTBotUtils.setId(convertEditor.getText(), "EDIT_VALUE_CONVERT_EDITOR");
        if (null != createValidator()) {
            convertEditor.addValidator(createValidator());
        }

        convertEditor.setLayoutData(
        		GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        
        // A typed field name is saved into fieldName before the box is cleared, so the name is
        // kept in fieldName, from which refreshFields refills the box.
        if (null != fieldNameText) {
	        if (!fieldNameText.getText().isEmpty()) {
	            fieldName = fieldNameText.getText();
	            fieldNameText.setText("");
	        }
        }

        if (null != documentPathText) {
        	documentPathText.setText("");	
        }

        // Called last, once the new editor is fully set up and laid out.
        updateControls();
    }
    
    @Override
    protected void createTypeCombo(Composite container) {
    	Label label= new Label(container, SWT.NONE);
        label.setText("Type:");
        label.setLayoutData(
        		GridDataBuilder.defaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).
        		grab(false, false).build());

        typeCombo= (Combo) WidgetFactory.COMBO.create(container);
        typeCombo.setLayoutData(
        		GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).span(1, 1).
        		grab(true, false).build());
        SWTBotUtils.setId(typeCombo, "EDIT_VALUE_TYPE_COMBO");
        // Selects the entry equal to fieldType. If none matches, index 0 is chosen below; for
        // example, a fieldType absent from selectableTypes makes originalType selectableTypes[0].
        for (int i= 0; i < selectableTypes.length; i++) {
            typeCombo.add(selectableTypes[i].toString());
            if (selectableTypes[i] == fieldType) {
                typeCombo.select(i);
            }
        }
        if (typeCombo.getSelectionIndex() == -1) {
            typeCombo.select(0);
        }
        // originalType and originalValue record the opening state. Every later resolveFieldValue
        // call converts from these, not from what the editors currently show.
        originalType= selectableTypes[typeCombo.getSelectionIndex()];
        originalValue = fieldValue;
        typeCombo.addSelectionListener(new TypeComboListener(this));
    }
    
    @Override
    protected void refreshFields() {
        super.refreshFields();
        
        // An empty path is shown as a placeholder rather than a blank box.
        if (this.documentPath.isEmpty()) {
            this.documentPathText.setText("{ document }");
        } else {
            this.documentPathText.setText(this.documentPath);
        }
        
        if(null != this.fieldNameText) {
        	this.fieldNameText.setText(this.fieldName);	
        }
        
        // This is skipped when either control does not exist yet or no type is selected, since the
        // index is needed to look up selectableTypes.
        if ((null != this.convertEditor) && (null != this.typeCombo)) {
        	int selectionIndex = this.typeCombo.getSelectionIndex();
            if (selectionIndex >= 0) {
            	FieldType convertTypeAtIndex = selectableTypes[selectionIndex];

                // set the convert editor's value based on the current selected type, whenever possible
                Object convertedValueForEditor = this.resolveFieldValue(convertTypeAtIndex);
                // Each refresh replaces whatever the fallback editor held with a value freshly
                // derived from originalValue.
                this.convertEditor.setValue(convertedValueForEditor);	
            }
        }
    }
    
    /**
     * In force mode the base class supplies the value. In convert mode it is the fallback editor's
     * value, or null when no convert editor exists.
     */
    @Override
    protected Object getConvertedValue() {
        if (!convertButton.getSelection()) {
        	return super.getConvertedValue();
        } else {    
            Object convertedValue= null;
            if(null != this.convertEditor) {
            	convertedValue= this.convertEditor.getEditor().getValue();
            }
            return convertedValue;        
        }
    }
    
    /**
     * Disabling also moves the radios back to force mode, so a disabled convert option is never
     * left selected. Enabling leaves the current selection alone.
     */
    final void setEditingEnabled(boolean enabled) {
        if(null != convertEditor) {
        	convertEditor.getText().setEnabled(enabled);	
        }
        fallbackEditorComposite.setEnabled(enabled);
        convertButton.setEnabled(enabled);
        if (!enabled) {
            convertButton.setSelection(false);
            this.forceButton.setSelection(true);
        }
    }

    /**
     * Always returns true and sets confirmed. The scope is updated only for an in-range combo
     * index, so a missing selection keeps the previous updateScope.
     */
    @Override
    protected boolean commitInput() {
        if (null != this.fieldNameText) {
        	this.fieldName = fieldNameText.getText();	
        }
        
        if (null != this.scopeCombo) {
        	int selectionIndex = this.scopeCombo.getSelectionIndex();
        	if ((selectionIndex >= 0) && (selectionIndex < scopeOptions.size())) {
            	updateScope= (UpdateScope)((CollectionStatistics)scopeOptions.get(selectionIndex)).data;    	
            }	
        }
        
        if (null != typeCombo) {
        	fieldType= selectableTypes[typeCombo.getSelectionIndex()];
        }

        ValueEditor validationEditor = null;
        // In convert mode with no convert editor, validationEditor stays null and fieldValue falls
        // back to the evaluator's default for the chosen type. The same happens in force mode
        // without a value editor.
        if (convertButton.getSelection()) {
        	if(null != convertEditor) {
        		validationEditor = convertEditor;
        		convertSelected = true;
        	}
        	
        } else if(null != valueEditor) {
        	validationEditor= valueEditor;
        }
        
        if (null != validationEditor) {
        	fieldValue= validationEditor.getEditor().getValue();
        } else {
        	fieldValue= evaluator.getDefaultValue(fieldType);
        }
        confirmed= true;
        return true;
    }
    
    /**
     * Tells the caller whether a committed value came from the convert editor.
     */
    public Boolean getConvertSelected() {
    	return this.convertSelected;
    }
}
