/*
 * A process-wide map from a target object to the listeners registered for it, which lookups then
 * filter by listener type.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners registered by the target they listen to (a connection's database, say).
 */
final class ListenerRegistry {

	/**
	 * The concurrent map and the copy-on-write lists let registration and lookup happen on
	 * different threads. Targets are matched by equals and hashCode.
	 */
	private static final Map<Object, List<Object>> listeners = new ConcurrentHashMap<>();

	private ListenerRegistry() {
	}

	static void register(Object target, Object listener) {
		// A listener registered twice for the same target is listed twice.
		listeners.computeIfAbsent(target, t -> new CopyOnWriteArrayList<>()).add(listener);
	}

	/** The listeners of the given type registered for the target. */
	static <T> List<T> listenersOf(Class<T> type, Object target) {
		// Returns a new list, so callers can change it without touching the registry. An unknown
		// target gives an empty list, and a null target throws NullPointerException.
		List<T> found = new ArrayList<>();
		listeners.getOrDefault(Objects.requireNonNull(target), List.of()).stream()
				.filter(type::isInstance).map(type::cast).forEach(found::add);
		return found;
	}
}
