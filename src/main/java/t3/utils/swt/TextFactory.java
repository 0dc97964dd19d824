/*
 * Each constant holds an SWT style; create makes a new Text with it on every call and returns it
 * as Control, so callers cast to use Text methods.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Makes text fields of one style.
 */
public enum TextFactory {

    /** A bordered single-line field. */
    DEFAULT(SWT.BORDER | SWT.SINGLE);

    private final int style;

    TextFactory(int style) {
        this.style = style;
    }

    public Control create(Composite parent) {
        return new Text(parent, style);
    }
}
