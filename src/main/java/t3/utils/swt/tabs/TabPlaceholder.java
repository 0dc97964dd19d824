/*
 * An editor tab made with no style bits and a fixed loading title; it adds no behaviour beyond its
 * constructor.
 */
package t3.utils.swt.tabs;

import org.eclipse.swt.SWT;

import t3.utils.editor.tabs.EditorTab;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * A tab shown, selected, while the panel of a new tab is being built; the new tab can take its
 * place ({@code getParent().indexOf(placeholder)}) before it is removed.
 */
public class TabPlaceholder extends EditorTab {

    public TabPlaceholder(ImageLoader parent) {
        super(parent, SWT.NONE);
        setText("Loading...");
    }
}
