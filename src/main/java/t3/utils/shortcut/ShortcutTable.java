package t3.utils.shortcut;

import java.util.ArrayList;
import java.util.List;

/**
 * A shortcut table, binds key combinations to actions.
 *
 * @see ShortcutRegistry
 */
public class ShortcutTable {

	/** List of all current shortcut bindings. */
	final List<ShortcutBinding> bindings;

	/**
	 * Creates an empty shortcut table.
	 */
	public ShortcutTable() {
		// Kept in insertion order, which decides precedence when several bindings match.
		bindings = new ArrayList<>();
	}

	/**
	 * Returns a ShortcutBinder that allows binding a shortcut for key combinations that match the given matcher.
	 */
	public ShortcutBinder when(KeyMatcher keyMatcher) {
		return new ShortcutBinder(this, keyMatcher);
	}

	/**
	 * Returns a ShortcutBinder that allows binding a shortcut for an exact key combination.
	 */
	public ShortcutBinder whenKeys(int stateMask, int keyCode) {
		return when(KeyCombination.of(stateMask, keyCode));
    }

	/**
	 * Returns a ShortcutBinder that allows binding a shortcut for an exact key.
	 */
	public ShortcutBinder whenKey(int keyCode) {
		return when(KeyCombination.ofKey(keyCode));
    }

	/**
	 * Returns a ShortcutBinder that allows binding a shortcut for a specific action command.
	 */
	public ShortcutBinder whenCommand(ShortcutCommand action) {
        return when(new CommandMatcher(action));
	}

    /**
     * Returns the first binding that matches the given key and accepts the given argument,
     * or null if there is none.
     */
    private ShortcutBinding findBinding(int keyCode, int stateMask, Object argument) {
        // The key is normalized first, so a lowercase letter matches a binding made for the
        // uppercase one. Bindings are tried in insertion order, and the condition is tested only
        // once the matcher matches. The earliest accepted binding wins.
        return bindings.stream()
                .filter(binding -> binding.matcher.matches(ShortcutUtils.normalizeKey(keyCode), stateMask) && binding.accepts(argument))
                .findFirst()
                .orElse(null);
    }

	/**
	 * Returns true if a binding matches the given keyboard shortcut and accepts the given argument.
	 */
	public boolean hasMatchingBinding(int keyCode, int stateMask, Object argument) {
		return findBinding(keyCode, stateMask, argument) != null;
	}

	/**
	 * Returns true if a binding for the given key combination exists, its condition being tested with null.
	 */
	public boolean hasBinding(int keyCode, int stateMask) {
		// Conditions see a null argument here and must handle it.
		return hasMatchingBinding(keyCode, stateMask, null);
	}

	/**
	 * Removes the given binding from the shortcut table (the result of a binding call can be used for this).
	 */
	public void removeBinding(ShortcutBinding binding) {
		// ShortcutBinding does not override equals, so only the identical binding object is
		// removed.
		bindings.remove(binding);
	}

	/**
     * Executes the matching action if it exists.
     */
    public boolean runMatching(int keyCode, int stateMask, Object argument) {
        var action = findBinding(keyCode, stateMask, argument);
        if (action != null) {
            // The action's result decides whether the key is consumed. If it returns false, later
            // matching bindings are still not tried.
            return action.action.run();
        }
        return false;
    }

    /**
	 * Executes the action for the given key combination.
	 */
	public boolean runFor(int keyCode, int stateMask) {
        return runMatching(keyCode, stateMask, null);
	}

}
