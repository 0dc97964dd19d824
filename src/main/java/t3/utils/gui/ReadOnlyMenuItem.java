/*
 * A menu item that behaves exactly as a TextMenuItem and adds only its own type for callers to
 * tell it apart.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * The menu item that sets a query of a shared folder read-only, or removes that lock.
 */
public class ReadOnlyMenuItem extends TextMenuItem {

    public ReadOnlyMenuItem(Menu parent, int style) {
        super(parent, style);
    }
}
