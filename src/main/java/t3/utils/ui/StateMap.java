/*
 * The base class for saved UI state and the home of the static registry behind NavigationHandler.
 * An instance holds ordered named values, serialises itself with toMap into class, version and
 * values, and is rebuilt reflectively by fromMap. open builds the state's handler while the state
 * sits on the restoring stack, so nested restores find their values in it. The static collections
 * hold the registered handlers with their key and latest snapshot, the loaded entries still
 * waiting to be restored, and the names requested by findState.
 */
package t3.utils.ui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.pmw.tinylog.Logger;

import t3.utils.AppInfo;
import t3.utils.Feature;

/**
 * Saved state of a tab or widget: named values, a type and a version. A subclass names its kind in
 * getType(), rebuilds its handler in one of the create methods, and has a (Map) constructor that
 * takes back the values saved by {@link #toMap()}.
 * <p>
 * Also keeps the registered handlers with their latest snapshots and the states loaded for
 * restore, for {@link NavigationHandler}.
 */
public abstract class StateMap {

    /**
     * Pairs a handler's save key with its last snapshot; the snapshot is null when getState
     * returned null.
     */
    private record Tracked(String key, StateMap snapshot) {}

    /** Registered handlers in registration order. */
    private static final Map<NavigationHandler, Tracked> tracked = new LinkedHashMap<>();
    /** Saved entries ("key", "state") not restored yet. */
    private static final List<Map<String, Object>> pending = new ArrayList<>();
    /** States whose handler is being built, innermost first. */
    private static final Deque<StateMap> restoring = new ArrayDeque<>();
    /** Name asked for by a findState that found nothing, used by the next register() of that class. */
    private static final Map<Class<?>, String> requestedNames = new HashMap<>();

    private final Map<String, Object> values = new LinkedHashMap<>();
    /** Version read from a saved state; null for a new one. */
    private Integer savedVersion;
    /** Widgets named by restoreSubordinate while this state is restored, by key. */
    final Map<String, Object> subordinates = new LinkedHashMap<>();

    /**
     * For new states built from a live handler, whose values are then filled with put.
     */
    protected StateMap() {
    }

    /**
     * @param values Values saved earlier, see {@link #toMap()}
     */
    @SuppressWarnings("unchecked")
    protected StateMap(Map values) {
        // Takes every entry of the saved values map. Nested entries stay the plain maps toMap
        // wrote, and fromMap turns them back into states when they are read.
        this.values.putAll(values);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putValue(String key, Object value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    /**
     * @return The kind of state, e.g. "SqlTab".
     */
    public abstract String getType();

    /**
     * @return The version this class writes.
     */
    public int version() {
        // Written by toMap for new states; a restored state keeps reporting the version it was
        // read with.
        return 1;
    }

    /**
     * @return The version the values were saved with for a restored state, else {@link #version()}.
     */
    public int getVersion() {
        return savedVersion != null ? savedVersion : version();
    }

    /**
     * @return How many handlers of this type may be open at once; a restore past it gives none.
     */
    public int getMaxInstances() {
        // open compares this limit with the number of registered handlers whose snapshot has the
        // same getType(). With a limit of 1, a second restore while one handler is open gives
        // null.
        return Integer.MAX_VALUE;
    }

    /**
     * Build the handler for this state. Subclasses override this or one of the create methods it
     * leads to.
     */
    public NavigationHandler createHandler(ParamMap params) {
        // The chain createHandler, createTab, createNavigation, createWidgetState lets a subclass
        // override any one level. If none is overridden, the call ends in
        // UnsupportedOperationException.
        return createTab(params);
    }

    public NavigationHandler createTab(ParamMap params) {
        return createNavigation(params);
    }

    public NavigationHandler createNavigation(ParamMap params) {
        return createWidgetState(params);
    }

    public NavigationHandler createWidgetState(ParamMap params) {
        throw new UnsupportedOperationException("State " + getType() + " builds no handler");
    }

    /**
     * @return This state as plain maps ("class", "version", "values"), nested states included, for
     * persisting; {@link NavigationHandler#restore(Class, Map, ParamMap)} takes it back.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> saved = new LinkedHashMap<>();
        // Only values that are themselves a StateMap are converted, recursively through their own
        // toMap; other values, lists included, are stored as they are.
        values.forEach((k, v) -> saved.put(k, v instanceof StateMap ? ((StateMap) v).toMap() : v));

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("class", getClass().getName());
        // Uses getVersion, not version(), so a restored state that is saved again keeps the
        // version it was read with.
        out.put("version", getVersion());
        out.put("values", saved);
        return out;
    }

    /**
     * @return The state held by saved (a StateMap or a map from toMap), or null if it holds none.
     */
    static StateMap fromMap(Object saved) {
        if (saved instanceof StateMap) {
            // A value that is already a state is returned as is, so nested values may be held
            // either as states or as maps.
            return (StateMap) saved;
        }
        // Anything else without a "class" entry, null included, holds no state.
        if (!(saved instanceof Map) || ((Map<?, ?>) saved).get("class") == null) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) saved;
        try {
            // The class needs a public constructor taking a Map. getConstructor does not find a
            // protected or private one, which ends in the catch and gives null.
            StateMap state = (StateMap) Class.forName((String) map.get("class"))
                    .getConstructor(Map.class).newInstance(map.get("values"));
            // Set after construction, so inside the Map constructor getVersion still reports
            // version().
            state.savedVersion = ((Number) map.get("version")).intValue();
            return state;
        } catch (ReflectiveOperationException e) {
            // A missing class or constructor is logged, and the entry is treated as holding no
            // state.
            Logger.warn(e, "Cannot rebuild saved state of class {}", map.get("class"));
            return null;
        }
    }

    /**
     * @return The key a class's state is saved under: its static getSubordinateStateKey(), or its
     * name.
     */
    static String keyOf(Class<?> type) {
        try {
            // getMethod sees only public methods, inherited ones included; invoke(null) calls the
            // method as a static method.
            return (String) type.getMethod("getSubordinateStateKey").invoke(null);
        } catch (ReflectiveOperationException e) {
            return type.getName();
        }
    }

    static StateMap current() {
        // peek gives the state pushed last, that is the innermost restore, or null when no restore
        // is running.
        return restoring.peek();
    }

    /**
     * Rebuild the handler saved under key: nested in the state being restored, else loaded.
     */
    static NavigationHandler restore(Class<?> type, String key, ParamMap params) {
        // A nested state is read from the current state's value under key, which may be a StateMap
        // or a map from toMap.
        StateMap state = restoring.isEmpty() ? null : fromMap(restoring.peek().get(key));
        if (state == null) {
            // Falls back to the loaded entries and removes the one it uses.
            state = fromMap(takePending(key));
        }
        return state == null ? null : state.open(type, key, params);
    }

    /**
     * Takes the first loaded entry saved under key and removes it, so two entries with the same
     * key serve two restores in saved order; if none matches, it gives null.
     */
    private static Object takePending(String key) {
        for (Iterator<Map<String, Object>> it = pending.iterator(); it.hasNext();) {
            Map<String, Object> entry = it.next();
            if (key.equals(entry.get("key"))) {
                it.remove();
                return entry.get("state");
            }
        }
        return null;
    }

    /**
     * Build this state's handler, with this state current meanwhile, and register it under key.
     *
     * @return The handler, or null if the type's limit is reached or it is not of the given type.
     */
    NavigationHandler open(Class<?> type, String key, ParamMap params) {
        // Counts registered handlers with the same state type; handlers whose snapshot is null are
        // not counted.
        long open = tracked.values().stream()
                .filter(t -> t.snapshot() != null && getType().equals(t.snapshot().getType()))
                .count();
        if (open >= getMaxInstances()) {
            Logger.info("Not restoring {}: {} already open", getType(), open);
            return null;
        }
        // A state that names a feature is restored only when AppInfo reports that feature as
        // granted.
        if (getAppFeature() != null && !AppInfo.hasFeature(getAppFeature())) {
            Logger.info("Not restoring {}: the licence does not grant {}", getType(), getAppFeature());
            return null;
        }

        NavigationHandler handler;
        // While createHandler runs, this state is current, so getCurrent, restoreSubordinate and
        // nested restores see it; finally pops it even when building throws.
        restoring.push(this);
        try {
            handler = createHandler(params);
        } finally {
            restoring.pop();
        }

        // A null handler, or one of another type, is rejected here and never registered.
        if (!type.isInstance(handler)) {
            Logger.warn("Saved state {} gave {}, not a {}", getType(), handler, type.getName());
            return null;
        }
        // Registers the handler under the restore key, replacing any key a register() call gave it
        // during createHandler, and snapshots it immediately.
        tracked.put(handler, new Tracked(key, handler.getState()));
        return handler;
    }

    /**
     * Restore the widget states named by restoreSubordinate from the values of state. A widget
     * state's restoring constructor reads its widget under its type less "State", lowercased
     * ("ComboState": "combo").
     */
    static void restoreSubordinates(StateMap state) {
        // The key names both the widget and its saved value in state; a value of type
        // "TableViewerState" is opened with the parameter "tableViewer".
        state.subordinates.forEach((key, widget) -> {
            StateMap sub = fromMap(state.get(key));
            if (sub != null) {
                String param = StringUtils.uncapitalize(Strings.CS.removeEnd(sub.getType(), "State"));
                // Opened as NavigationHandler.class, so any handler type is accepted, and each
                // widget state is registered under its key.
                sub.open(NavigationHandler.class, key, new ParamMap(param, widget));
            }
        });
        // Cleared so a second call does not build the widget states again.
        state.subordinates.clear();
    }

    static void requestName(Class<?> type, String name) {
        requestedNames.put(type, name);
    }

    static void track(NavigationHandler handler) {
        Tracked old = tracked.get(handler);
        // A handler that is already registered keeps its key; otherwise a name that findState
        // requested for its exact runtime class is used up here.
        String key = old != null ? old.key() : requestedNames.remove(handler.getClass());
        if (key == null) {
            // If there is neither, the handler's own getStateKey() is used.
            key = handler.getStateKey();
        }
        // Registering takes a snapshot immediately.
        tracked.put(handler, new Tracked(key, handler.getState()));
    }

    static void refresh(NavigationHandler handler) {
        Tracked old = tracked.get(handler);
        // Unregistered handlers are ignored rather than added.
        if (old != null) {
            tracked.put(handler, new Tracked(old.key(), handler.getState()));
        }
    }

    static void untrack(NavigationHandler handler) {
        tracked.remove(handler);
    }

    static List<Map<String, Object>> saveStates() {
        List<Map<String, Object>> out = new ArrayList<>();
        tracked.forEach((handler, t) -> {
            // Skips handlers with no snapshot and those whose isStateful() is false; the rest are
            // written in registration order.
            if (t.snapshot() != null && handler.isStateful()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("key", t.key());
                // Uses the snapshot taken at the last register or fireStateChanged, not a fresh
                // getState().
                entry.put("state", t.snapshot().toMap());
                out.add(entry);
            }
        });
        return out;
    }

    static void loadStates(List<Map<String, Object>> saved) {
        // Replaces any entries still pending from an earlier load instead of adding to them.
        pending.clear();
        pending.addAll(saved);
    }

    /**
     * @return The licensed feature a handler of this state needs, or null; without it none is restored.
     */
    public Feature getAppFeature() {
        // Null means open skips the feature check.
        return null;
    }
}
