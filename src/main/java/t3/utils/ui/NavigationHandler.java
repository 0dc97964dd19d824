/*
 * The contract for UI parts that take part in session save and restore. All bookkeeping is
 * delegated to StateMap's static registry. A handler registers so a snapshot is taken, calls
 * fireStateChanged when its state changes, and calls widgetDisposed when it goes away. saveStates
 * turns the snapshots into plain maps, loadStates queues them, and the static restore methods
 * rebuild handlers from that queue or from the state currently being restored. During such a
 * restore, restoreSubordinate and restoreSubordinateStates let a handler pass its child widgets
 * their own saved states.
 */
package t3.utils.ui;

import java.util.List;
import java.util.Map;

/**
 * A tab, panel or widget whose state is saved for session restore. A registered handler's latest
 * snapshot is kept, saved by {@link #saveStates()} and, after {@link #loadStates(List)}, handed back
 * through the restore/find methods, which rebuild the handler from its {@link StateMap}.
 * <p>
 * A class looks up its saved state under the key returned by its static
 * {@code getSubordinateStateKey()}, or its class name when it has none; a state nested in the
 * state being restored comes before a saved top-level one.
 */
public interface NavigationHandler {

    /**
     * @return The current state of this handler.
     */
    StateMap getState();

    /**
     * @return Whether this handler's state is saved with the session.
     */
    default boolean isStateful() {
        // Returning false keeps the handler registered but leaves it out of saveStates.
        return true;
    }

    /**
     * @return The key this handler's state is saved under.
     */
    default String getStateKey() {
        // Uses the runtime class, so a subclass gets its own key unless it inherits a public
        // static getSubordinateStateKey().
        return StateMap.keyOf(getClass());
    }

    /**
     * Start keeping this handler's state; a restored handler is registered already.
     */
    default void register() {
        // Registering again keeps the key the handler already has; only a first registration takes
        // a name left by findState.
        StateMap.track(this);
    }

    default void initStateTracking() {
        // Not register(): in an SWT widget that name resolves to the widget's own register().
        StateMap.track(this);
    }

    /**
     * Take a new snapshot of this handler's state.
     */
    default void fireStateChanged() {
        // Ignored for a handler that is not registered, so a disposed widget does not return to
        // the saved set.
        StateMap.refresh(this);
    }

    default void stateChanged() {
        fireStateChanged();
    }

    /**
     * Stop keeping this handler's state: its widget is gone.
     */
    default void widgetDisposed() {
        // After this the handler is not saved, and fireStateChanged on it does nothing.
        StateMap.untrack(this);
    }

    /**
     * While this handler is restored, name the widget whose state the saved state holds under key;
     * restoreSubordinateStates applies them.
     */
    default void restoreSubordinate(Object widget, String key) {
        // Outside a restore there is no current state and the call does nothing; a second call
        // with the same key replaces the widget.
        StateMap current = getCurrent();
        if (current != null) {
            current.subordinates.put(key, widget);
        }
    }

    /**
     * Applies the named widgets and then clears them, so a second call builds nothing; outside a
     * restore it does nothing.
     */
    default void restoreSubordinateStates() {
        StateMap current = getCurrent();
        if (current != null) {
            StateMap.restoreSubordinates(current);
        }
    }

    /**
     * @return The handler of this class rebuilt from its saved state, or null if there is none.
     */
    static NavigationHandler restore(Class<?> type, ParamMap params) {
        // Looks first in the state currently being restored, then in the states given to
        // loadStates. A loaded state is used up, so a second call for the same class finds the
        // next one, or null.
        return StateMap.restore(type, StateMap.keyOf(type), params);
    }

    static NavigationHandler restoreInstance(Class<?> type, ParamMap params) {
        // An alias of restore, as are find and findExisting; all of them use up a loaded state.
        return restore(type, params);
    }

    static NavigationHandler find(Class<?> type, ParamMap params) {
        return restore(type, params);
    }

    static NavigationHandler findExisting(Class<?> type, ParamMap params) {
        return restore(type, params);
    }

    /**
     * Like restore, for a state saved under a name; with none found, the next handler of this class
     * to register is saved under that name.
     */
    static NavigationHandler findState(Class<?> type, String name, ParamMap params) {
        NavigationHandler handler = StateMap.restore(type, name, params);
        if (handler == null) {
            // Only the latest requested name per class is kept, so a second findState for the same
            // class before a register replaces it.
            StateMap.requestName(type, name);
        }
        return handler;
    }

    /**
     * Rebuild a handler from a state saved with {@link StateMap#toMap()}.
     *
     * @return The handler, or null if the state cannot be rebuilt or is not of this type.
     */
    static NavigationHandler restore(Class<?> type, Map saved, ParamMap params) {
        StateMap state = StateMap.fromMap(saved);
        // The handler is registered under the class's key, and the states queued by loadStates are
        // left untouched.
        return state == null ? null : state.open(type, StateMap.keyOf(type), params);
    }

    /**
     * @return The state whose handler is being restored, or null outside a restore.
     */
    static StateMap getCurrent() {
        return StateMap.current();
    }

    /**
     * @return The key and state of every registered stateful handler, as plain maps to persist.
     */
    static List<Map<String, Object>> saveStates() {
        return StateMap.saveStates();
    }

    /**
     * Make states saved by {@link #saveStates()} available to the restore methods.
     */
    static void loadStates(List<Map<String, Object>> saved) {
        StateMap.loadStates(saved);
    }
}
