/*
 * Holds the popup shell, fixed at construction, for the listener that hides and disposes it.
 */
package eldanex.gui;

import org.eclipse.swt.widgets.Shell;

/**
 * A part that shows a popup shell, hidden and disposed by {@link HideOnMouseDownListener}.
 */
class PopupOwner {

    final Shell popup;

    PopupOwner(Shell popup) {
        this.popup = popup;
    }
}
