/*
 * Contract for a dialog input holding one field value. It exposes its Text and its current value
 * or error through Input, and runs registered validator callbacks after each change.
 */
package t3.utils.docsview.editors.value;

import org.eclipse.swt.widgets.Text;

/**
 * An input for one field value, placed in a dialog.
 */
public interface ValueEditor {

    /** What the input holds now. */
    interface Input {
        /** The value, or null when the text is not valid. */
        Object getValue();

        /** Null when the text is valid. */
        String getErrorMessage();
    }

    Input getEditor();

    Text getText();

    /** Runs the validator after every change of the input. */
    void addValidator(Runnable validator);

    void setValue(Object value);

    void setLayoutData(Object layoutData);

    void dispose();
}
