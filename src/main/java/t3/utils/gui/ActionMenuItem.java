/*
 * Extends TextMenuItem with a way to tag an item as needing the current selection. The tag is
 * stored as widget data, which other code can read under SELECTION_DEPENDENT.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * A context-menu item whose action may work on the current selection. Like {@link TextMenuItem},
 * it gets a blank icon when it has none, so its text lines up with the items that have one.
 */
public class ActionMenuItem extends TextMenuItem {

    /** Widget data key, set to {@code Boolean.TRUE} on items whose action needs the selection. */
    public static final String SELECTION_DEPENDENT = "selectionDependent";

    public ActionMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    /** Marks the item as acting on the current selection. */
    public void markSelectionDependent() {
        setData(SELECTION_DEPENDENT, Boolean.TRUE);
    }

    /** Sets the blank icon unless an image was already set. */
    public void applyStyle() {
        // Only a public entry point to the inherited initialize.
        initialize();
    }
}
