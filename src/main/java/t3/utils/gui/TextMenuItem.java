/*
 * A plain SWT menu item that can be given a blank icon after creation so text-only items align
 * with iconed ones. Callers build the item, set any image of their own, then call initialize.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;

/**
 * A menu item without its own icon. {@link #initialize()} gives it a blank icon so its text lines
 * up with the items that have one.
 */
public class TextMenuItem extends MenuItem {

    public TextMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    /** Sets the blank icon unless an image was already set. */
    public void initialize() {
        // An image set before initialize is kept; only an item still without one gets the blank
        // icon.
        if (getImage() == null) {
            setImage(IconLoader.load(ButtonKind.Blank));
        }
    }

    /**
     * Without this override SWT's subclass check rejects the class when an instance is
     * constructed.
     */
    @Override
    protected void checkSubclass() {
        // Subclassing MenuItem is allowed here: only public API is used.
    }
}
