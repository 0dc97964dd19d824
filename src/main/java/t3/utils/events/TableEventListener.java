/*
 * Receives focus, mouse, key, content and context-menu events from a documents table; every method
 * has an empty default, so an implementer overrides only the events it handles.
 */
package t3.utils.events;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Hears what happens in a documents table: focus, clicks, keys, new content, its context menu.
 */
public interface TableEventListener {

    default void focusGained(FocusEvent event) {
    }

    default void focusLost(FocusEvent event) {
    }

    default void mouseClicked(MouseEvent event) {
    }

    default void keyPressed(KeyEvent event) {
    }

    default void contentChanged() {
    }

    /** Adds the listener's entries to the table's context menu as it opens. */
    default void fillContextMenu(Menu contextMenu) {
    }

    default void contextMenuHidden(Menu contextMenu) {
    }
}
