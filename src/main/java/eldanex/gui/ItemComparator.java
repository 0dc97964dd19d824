/*
 * Orders tree elements for a viewer. Two StatsNode elements compare by their documents using the
 * inherited comparator. In insertion-order mode, elements of the same group compare by a per-class
 * category from ViewState.CATEGORIES. Everything else falls back to the default ViewerComparator
 * ordering.
 */
package eldanex.gui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.tree.StatsNode;

class ItemComparator extends ViewerComparator {
	final ViewState owner;

	ItemComparator(ViewState owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (ViewState.isStatsNode(e1) && ViewState.isStatsNode(e2)) {
			return compareDocuments((StatsNode) e1, (StatsNode) e2);
		}

		if (SortOrder.INSERTION_ORDER == owner.sortMode &&
			ViewState.isSameGroup(e1, e2)) {
			return category(e1) - category(e2);
		}

		return super.compare(viewer, e1, e2);
	}

	@Override
	public int category(Object element) {
		Integer category = (Integer) ViewState.CATEGORIES.get(element.getClass());

		return null == category ? super.category(element) : category;
	}

	private int compareDocuments(StatsNode e1, StatsNode e2) {
		return getComparator().compare(e1.getDocument(), e2.getDocument());
	}
}
