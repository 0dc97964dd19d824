/*
 * Lets the code creating an EditorPanel supply the controls that go above its documents.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds what an {@link EditorPanel} shows above its documents.
 */
interface EditorContentFactory {

    void createContent(Composite parent);
}
