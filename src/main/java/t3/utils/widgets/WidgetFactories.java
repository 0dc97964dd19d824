/*
 * Each constant creates one kind of widget with fixed style bits under the given parent. Callers
 * receive a Control and cast it to Tree or ToolBar.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Makers of the widgets panels are built of, each with its usual style.
 */
public enum WidgetFactories {
    /** A bordered tree with a check box per item. */
    TREE {
        @Override
        public Control create(Composite parent) {
            return new Tree(parent, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        }
    },
    TOOL_BAR {
        @Override
        public Control create(Composite parent) {
            // RIGHT places each tool item's text to the right of its image.
            return new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        }
    };

    public abstract Control create(Composite parent);
}
