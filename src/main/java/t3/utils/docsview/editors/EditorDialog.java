/*
 * Base of the modal dialogs that edit one field value. Callers set the initial value, open the
 * dialog and read getResult only when open returned OK.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Evaluator;

/**
 * A dialog that edits one field value: setInitialValue before open, getResult after OK.
 */
public abstract class EditorDialog extends Dialog {

    /**
     * Made available to subclasses. It may be null: StringEditorDialog passes null.
     */
    protected final Evaluator evaluator;

    protected EditorDialog(Shell parentShell, Evaluator evaluator) {
        super(parentShell);
        this.evaluator = evaluator;
    }

    /** Null leaves the dialog empty. */
    public abstract void setInitialValue(Object value);

    /** The edited value once OK has been pressed, else null. */
    public abstract Object getResult();
}
