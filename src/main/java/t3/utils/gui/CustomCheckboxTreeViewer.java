/*
 * Lets a CheckboxTreeViewer wrap a Tree the caller created, by exposing the superclass constructor
 * that takes one.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * A check box tree viewer on a tree made elsewhere (with SWT.CHECK).
 */
public class CustomCheckboxTreeViewer extends CheckboxTreeViewer {

    public CustomCheckboxTreeViewer(Tree tree) {
        super(tree);
    }
}
