package t3.utils.shortcut;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

public class ShortcutListeners {

	/**
	 * Returns a key listener implementation that executes shortcuts by delegating to the shortcut table.
	 * If the shortcut has been executed, then the keyboard event will no longer be processed.
	 */
	public static KeyListener keyListener(ShortcutTable table) {
		// Reacts to key presses only, not releases.
		return KeyListener.keyPressedAdapter(keyEvent -> handleKey(keyEvent, table));
	}

	/**
	 * Returns a key listener implementation that executes shortcuts by delegating to the shortcut table.
	 * If the shortcut has been executed, then the keyboard event will no longer be processed.
	 */
	public static VerifyKeyListener verifyListener(ShortcutTable table) {
		return keyEvent -> handleKey(keyEvent, table);
	}

	/**
	 * Returns a traverse listener that prevents traversal for key combinations bound in the table.
	 */
	public static TraverseListener traverseListener(ShortcutTable table) {
		return traverseEvent -> {
			// Leaves events alone that another listener has already vetoed.
			if (traverseEvent.doit) {
				if (table.hasBinding(traverseEvent.keyCode, traverseEvent.stateMask)) {
					// Cancelling traversal for a bound key, such as Tab, lets it arrive as an
					// ordinary key event for the shortcut listener.
					traverseEvent.doit = false;
				}
			}
		};
	}

	/**
	 * Registers shortcuts for the given table upon the given control.
	 *
	 * <p>Registers a key listener and a traverse listener with the given control.
	 */
	public static void attach(Control control, ShortcutTable table) {
		control.addKeyListener(keyListener(table));
		control.addTraverseListener(traverseListener(table));
	}


	/**
	 * Shortcut handler for text controls. Registers a verify key listener and a traverse
	 * listener with the given control.
	 */
	public static void attachToText(StyledText text, ShortcutTable table) {
		// The verify key listener runs before StyledText applies the key, so a consumed key
		// inserts no text.
		text.addVerifyKeyListener(verifyListener(table));
		text.addTraverseListener(traverseListener(table));
	}

	private static void handleKey(KeyEvent keyEvent, ShortcutTable table) {
		if (keyEvent.doit) {
			// The key is consumed only when the action returns true; otherwise the control handles
			// it as usual. The argument is always null here.
			if (table.runMatching(keyEvent.keyCode, keyEvent.stateMask, null)) {
				keyEvent.doit = false;
			}
		}
	}

}
