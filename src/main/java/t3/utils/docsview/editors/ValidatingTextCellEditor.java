/*
 * Wraps the standard text cell editor in a two-column panel with a "..." button that stays hidden
 * unless a subclass shows it. A Validator formats incoming values for display and parses the typed
 * text back. When the text is invalid, the value handed out is the one originally set. A change
 * listener turns the field's background to the error colour while the text fails validation.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.docsview.editors.validators.TextValidator;
import t3.utils.docsview.editors.validators.Validator;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;

public class ValidatingTextCellEditor extends TextCellEditor {

    /**
     * Assigned in createControl, which the inherited constructor runs, so doGetValue and
     * doSetValue can rely on it after construction.
     */
    protected Validator validator;
    protected Button browseButton;
    private Object originalValue;

    public ValidatingTextCellEditor( final Composite parent) {
        super( parent );
    }

    /**
     * Overrides run during the superclass constructor, before a subclass's own fields are
     * assigned.
     */
    protected Validator createValidator() {
        return new TextValidator();
    }

    @Override
    protected Object doGetValue() {
        // The inherited value is the raw string in the text field.
        String string = super.doGetValue().toString();
        Object validated = validator.validate( string ).getValue();
        // A null validated value means the text was rejected, so the original value is returned
        // instead of a partial one.
        if (validated == null ) return originalValue;
        return validated;
    }

    @Override
    protected void doSetValue( final Object value ) {
        // The original value is kept before formatting so a later invalid edit can fall back to
        // it.
        originalValue = value;
        super.doSetValue( validator.format( value ));
    }

    @Override
    protected Control createControl(final Composite parent ) {
        Composite contentPanel = new Composite(parent, SWT.NONE);
        // Zero margins and padding keep the text and button flush with the cell bounds.
        contentPanel.setLayout(GridLayoutBuilder.create().numColumns( 2 ).equalWidth( false ).margins( 0,0 ).padding( 0,0,0,0 ).spacing( 0, 5 ).build());
        contentPanel.setFont(parent.getFont());
        contentPanel.setBackground(parent.getBackground());
        super.createControl(contentPanel);
        text.setLayoutData(GridDataBuilder.create().grab( true, false ).alignment( SWT.FILL, SWT.CENTER ).hint( -1, DisplayUtils.heightFor(text.getLineHeight()) ).build() );
        // A zero width hint keeps the hidden button from taking space; TypedTextCellEditor
        // replaces this layout data to give it width.
        browseButton = new Button( contentPanel, SWT.DOWN );
        browseButton.setText( "..." );
        browseButton.setVisible( false );
        browseButton.setLayoutData(GridDataBuilder.create().alignment( SWT.FILL, SWT.FILL ).grab( false, true ).hint( 0, -1 ).build());

        validator = createValidator();
        // The theme colour is used if defined; otherwise the field's current background is the
        // fallback.
        final Color normal = Theme.getColor("primary-background", text.getBackground() );
        validator.setHint( "The original value will be kept" );
        validator.addChangeListener( () -> {
            // The raw text is read through super here, because this class's doGetValue would
            // return the original value for invalid input.
            String string = ValidatingTextCellEditor.super.doGetValue().toString();
            if (validator.validate(string).getErrorMessage() != null) {
                text.setBackground( ColorUtil.getErrorColor());
            } else {
                text.setBackground(normal);
            }
        });
        // The change listener is registered before attaching, so it is in place from the first
        // change.
        validator.attach(text);
        return contentPanel;
    }

    @Override
    public void deactivate() {
        // The validator is deactivated after the inherited deactivation; the null check covers a
        // control that was never created.
        super.deactivate();
        if (validator != null) {
            validator.deactivate();
        }
    }
}
