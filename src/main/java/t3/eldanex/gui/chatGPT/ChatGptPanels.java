/*
 * Holds a factory for a composite that takes a given layout and stretches across its grid row
 * without growing vertically.
 */
package t3.eldanex.gui.chatGPT;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;

/**
 * Small building blocks of the AI helper's panels.
 */
public final class ChatGptPanels {

    private ChatGptPanels() {
    }

    /** A composite with the layout, filling its row. */
    public static Composite createComposite(Composite parent, GridLayout layout) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(layout);
        // Grabs only horizontal space, so the composite keeps its computed height.
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        return composite;
    }
}
