package t3.utils.shortcut;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Builds a shortcut binding for a key matcher, optionally restricted by a condition.
 */
public class ShortcutBinder {

	/**
	 * Starts as accept-all, so a binding made without a condition is always active.
	 */
	private Predicate condition;

	private final KeyMatcher matcher;

	final ShortcutTable table;

	ShortcutBinder(ShortcutTable table, KeyMatcher keyMatcher) {
		this.table = table;
		condition = o -> true;
		matcher = keyMatcher;
	}

	/**
	 * Convenience method to only make bindings active while the given supplier returns true.
	 */
	public ShortcutBinder enabledIf(Supplier condition) {
		// The supplier must yield a Boolean. A null result fails on unboxing, and the table
		// argument is ignored.
		return withCondition(o -> (Boolean) condition.get());
	}

	/**
	 * A predicate is called whenever we want to check if a key binding should be executed. It is given
	 * the argument passed to the shortcut table. The predicate returns true if the action should be
	 * executed, for example for inactive controls it would return false.
	 */
	public ShortcutBinder withCondition(Predicate condition) {
		// Replaces, never combines, an earlier condition. It is read at bind time, so calling this
		// after bind does not affect bindings already created.
		this.condition = condition;
		return this;
	}
	
	/**
	 * Binds an action that always consumes the key combination.
	 */
	public ShortcutBinding bindRunnable(Runnable action) {
		ShortcutBinding binding = new ShortcutBinding(table, matcher, this.condition, () -> {
				action.run();
				return true;
		});
		// Appended last, so it ranks below earlier bindings that match the same key.
		table.bindings.add(binding);
		return binding;
	}

	/**
	 * Binds the action to the specified shortcut.
	 *
	 * @param action  the action that is executed when the shortcut is pressed
	 */
	public ShortcutBinding bind(BoolAction action) {
		ShortcutBinding binding = new ShortcutBinding(table, matcher, this.condition, action);
		table.bindings.add(binding);
		return binding;
	}

	/** Like {@link #bindRunnable(Runnable)}. */
	public ShortcutBinding actionPerformed(Runnable action) {
		return bindRunnable(action);
	}

	/** Like {@link #bindRunnable(Runnable)}. */
	public ShortcutBinding execute(Runnable action) {
		return bindRunnable(action);
	}
}
