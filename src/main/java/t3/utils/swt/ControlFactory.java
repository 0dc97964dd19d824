/*
 * Each constant overrides create, so callers pick a kind of control and pass only the parent
 * composite.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Makes the program's plain controls the same way everywhere.
 */
public enum ControlFactory {
    /** A flat tool bar. */
    TOOLBAR {
        @Override
        public Control create(Composite parent) {
            return new ToolBar(parent, SWT.FLAT);
        }
    };

    public abstract Control create(Composite parent);
}
