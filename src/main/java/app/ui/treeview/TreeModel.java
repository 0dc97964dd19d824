/*
 * Model for a path-style tree view built from stats nodes. update merges the argument's children
 * list into currentPath, then turns each FieldStats and each non-root TypeStats on it into a
 * TreeNode. Each node gets an escaped name, an icon and a probability description, and the node
 * identical to the argument becomes selected. Listeners are notified after each update and after
 * each selection change.
 */
package app.ui.treeview;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import t3.app.stats.BaseStats;
import t3.app.stats.FieldStats;
import t3.app.stats.TypeStats;
import t3.utils.docsview.IconRegistry;

/**
 * Document tree model
 */
class TreeModel implements TreeDataSource {
	/**
	 * A HashSet, so adding a listener twice has no effect and notification order is unspecified.
	 */
	private final Set listeners;
	final ScriptHost owner;
	private List items;
	private TreeNode selected;
	/**
	 * Can be longer than the last update's list, so stepping back to an ancestor keeps the deeper
	 * nodes visible.
	 */
	private final List<BaseStats> currentPath;

	TreeModel(ScriptHost owner) {
		this.owner = owner;
		listeners = new HashSet();
		items = Collections.EMPTY_LIST;
		currentPath = new ArrayList<>();
	}

	@Override
	public List getItems() {
		return Collections.unmodifiableList(items);
	}

	@Override
	public int getLimit() {
		return 10;
	}

	@Override
	public Optional getSelected() {
		return Optional.ofNullable(selected);
	}

	@Override
	public void setSelected(TreeNode selection) {
		// Compared by identity; reselecting the same node sends no notification.
		if (selection == selected) {
			return;
		}

		selected = selection;
		notifyListeners((Consumer<ModelListener>) ModelListener::onSelectionChanged);
	}

	private void notifyListeners(Consumer consumer) {
		listeners.forEach(consumer);
	}

	@Override
	public void addListener(ModelListener listener) {
		listeners.add(listener);
	}

	public void update(BaseStats statsNode) {
		// Uses the default locale with exactly two decimals, so 0.1234 formats as about "12.34%".
		final NumberFormat percentInstance = NumberFormat.getPercentInstance();
		final List nodes = new ArrayList<>();

		percentInstance.setMinimumFractionDigits(2);
		percentInstance.setMaximumFractionDigits(2);

		updatePath(statsNode.getChildren());

		for (int i = 0; i < currentPath.size(); i++) {
			BaseStats node = currentPath.get(i);
			TreeNode treeNode;

			if (node instanceof FieldStats) {
				final FieldStats fieldStats = (FieldStats) currentPath.get(i);

				treeNode = new TreeNode(ScriptHost.escape(fieldStats.getName()));

				final String description;
				if (!fieldStats.isRoot()) {
					final StringBuilder buffer = new StringBuilder();

					buffer.append("Path: '" + ScriptHost.escape(fieldStats.getPath()) + "'\n");
					// The line about the parent is added only when the parent is not the root.
					if (!fieldStats.getParent().isRoot()) {
						buffer.append("Probability inside parent '" + ScriptHost.escape(fieldStats.getParent().getName()) + "':"
								+ percentInstance.format(fieldStats.getProbabilityInParent()) + "\n");
					}
					buffer.append("Global Probability: " + percentInstance.format(fieldStats.getGlobalProbability()) + "\n");
					description = buffer.toString();
				}
				else {
					description = "This is the root document." ;
				}

				treeNode.setDescription(description);
			}
			else if (node instanceof TypeStats) {
				TypeStats typeStats = (TypeStats) node;
				FieldStats fieldStats = typeStats.getField();

				// Type entries belonging to the root field produce no tree node.
				if (fieldStats.isRoot()) {
					continue;
				}

				treeNode = new TreeNode();

				IconRegistry.getInstance().findIcon(typeStats.getIconKey()).ifPresent(treeNode::setIcon);

				// The global type probability is the type's probability times the field's global
				// probability; for example, 0.5 × 0.8 gives 40.00%.
				treeNode.setDescription("Path: '" + ScriptHost.escape(fieldStats.getPath()) + "' (" + typeStats.getTypeName() + ")\n"
						+ "Probability for '" + ScriptHost.escape(fieldStats.getName()) + "' being of type '" + typeStats.getTypeName() + "': "
						+ percentInstance.format(typeStats.getProbability()) + "\n"
						+ "Global Probability: " + percentInstance.format(typeStats.getProbability() * fieldStats.getGlobalProbability()));
			}
			else {
				continue;
			}

			// Selection set here bypasses setSelected, so only onUpdated fires, not
			// onSelectionChanged.
			if (node == statsNode) {
				selected = treeNode;
			}

			treeNode.setData(node);
			nodes.add(treeNode);
		}

		items = Collections.unmodifiableList(nodes);
		notifyListeners((Consumer<ModelListener>) ModelListener::onUpdated);
	}

	private void updatePath(List statsNodes) {
		// If the new list matches the start of the current path, the longer path is kept; for
		// example, [A,B,C] then [A,B] stays [A,B,C], but [A,X] clears it.
		if (currentPath.size() > statsNodes.size()) {
			for (int i = 0; i < statsNodes.size(); i++) {
				if (statsNodes.get(i) != currentPath.get(i)) {
					// the current path was changed - reset
					currentPath.clear();
					break;
				}
			}
		}

		// Also covers a cleared path; an equal or longer list always replaces the path.
		if (currentPath.size() <= statsNodes.size()) {
			currentPath.clear();
			currentPath.addAll(statsNodes);
		}
	}
}
