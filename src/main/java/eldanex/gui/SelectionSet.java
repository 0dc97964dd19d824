/*
 * Holds a fixed copy of selected objects and answers type and key questions about them; every
 * query reads the same list, so results stay consistent for one snapshot.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.tree.ContainerItem;
import t3.utils.tree.StatsNode;

/**
 * An immutable snapshot of a selection, with queries over its items.
 */
public final class SelectionSet {
	private static final SelectionSet EMPTY = new SelectionSet(List.of());

	private final List items;

	private SelectionSet(List items) {
		this.items = items;
	}

	/**
	 * A null or empty array yields the shared EMPTY instance; otherwise the elements are copied,
	 * so later writes to the caller's array do not show through.
	 */
	public static SelectionSet of(Object[] selection) {
		if (selection == null || selection.length == 0) {
			return EMPTY;
		}

		ArrayList list = new ArrayList(selection.length);
		Collections.addAll(list, selection);

		return new SelectionSet(Collections.unmodifiableList(list));
	}

	public boolean isEmpty() { return items.isEmpty(); }

	public int size() { return items.size(); }

	@SuppressWarnings("unchecked")
	public List ofType(Class type) {
		return items.stream()
		    .filter(type::isInstance)
		    .map(type::cast)
		    .toList();
	}

	public boolean allInstancesOf(Class type) {
		return items.stream().allMatch(type::isInstance);
	}

	public boolean isSingleOf(Class type) {
		return items.size() == 1 && type.isInstance(items.get(0));
	}

	/**
	 * Only StatsNode items count, compared by connection with equals; an empty set, or one with no
	 * StatsNode, has zero distinct values and so returns true.
	 */
	public boolean allSameIdKey() {
		return items.stream()
		    .filter(StatsNode.class::isInstance)
		    .map(n -> ((StatsNode) n).getConnection())
		    .distinct()
		    .count() <= 1;
	}

	public boolean allSameHashKey() {
		return items.stream()
		    .filter(ContainerItem.class::isInstance)
		    .map(n -> ((ContainerItem) n).getKey())
		    .distinct()
		    .count() <= 1;
	}

	public boolean allSameKey() {
		return allSameIdKey() && allSameHashKey();
	}
}
