package t3.utils.shortcut;

import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

/**
 * A simple shortcut binding that defines a key matcher, a condition and an action that is
 * executed when a matching key is pressed.
 */
public class ShortcutBinding {

    final KeyMatcher matcher;

	private final Predicate condition;

	final BoolAction action;

	final ShortcutTable table;

	ShortcutBinding(ShortcutTable table, KeyMatcher keyMatcher, Predicate condition, BoolAction action) {
		this.table = table;
		// A null condition or action fails here, so accepts and the table can use them without
		// null checks. matcher and table are not checked.
		Validate.notNull(condition);
		Validate.notNull(action);
        this.matcher = keyMatcher;
		this.condition = condition;
		this.action = action;
	}

	/**
	 * Returns true if the given argument is accepted by our predicate.
	 */
	final boolean accepts(Object argument) {
		return condition.test(argument);
	}

}
