/*
 * Subclasses supply the text-to-value check and the value-to-text form, and this base wires that
 * check to an SWT Text or to a JFace cell editor. attach registers one modify listener on the
 * Text. From then on, each edit validates the whole text, sets or clears the tooltip, and runs the
 * change listeners in the order they were added. deactivate removes that listener again.
 */
package t3.utils.docsview.editors.validators;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Reads a field value from the text it is edited as, and writes it back as text. Attached to a
 * Text, it tells its change listeners of every edit and shows the error of invalid text, followed
 * by the hint, as the text's tooltip.
 */
public abstract class Validator {

    /** What a text stands for: a value, or the error that keeps it from being one. */
    public static final class Result {
        private final Object value;
        private final String errorMessage;

        private Result(Object value, String errorMessage) {
            this.value = value;
            this.errorMessage = errorMessage;
        }

        public static Result valid(Object value) {
            return new Result(value, null);
        }

        public static Result invalid(String errorMessage) {
            return new Result(null, errorMessage);
        }

        /** The value, or null when the text is invalid. */
        public Object getValue() {
            return value;
        }

        /** Null when the text is valid. */
        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Run on every edit, valid or not, after the tooltip has been updated.
     */
    private final List<Runnable> changeListeners = new ArrayList<>();
    /**
     * Kept in a field so deactivate removes the same listener instance that attach added.
     */
    private final ModifyListener modifyListener = e -> textChanged();
    private String hint;
    private Text text;

    public abstract Result validate(String text);

    /** The text the value is edited as; "" for null. */
    public abstract String format(Object value);

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void attach(Text text) {
        this.text = text;
        text.addModifyListener(modifyListener);
    }

    /** Stops listening to the attached text. */
    public void deactivate() {
        if (text != null && !text.isDisposed()) text.removeModifyListener(modifyListener);
    }

    /**
     * A JFace cell editor validator over this one: the error of a typed text; values that are not
     * text, as set by the viewer, are valid.
     */
    public ICellEditorValidator asCellEditorValidator() {
        // JFace reads a null message as valid, so a value that is not a String always passes.
        return value -> value instanceof String ? validate((String) value).getErrorMessage() : null;
    }

    private void textChanged() {
        String error = validate(text.getText()).getErrorMessage();
        // Valid text clears the tooltip. Otherwise, with error E and hint H, it reads "E. H", or
        // just E when there is no hint.
        text.setToolTipText(error == null ? null : hint == null ? error : error + ". " + hint);
        changeListeners.forEach(Runnable::run);
    }
}
