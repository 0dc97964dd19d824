/*
 * Supplies each history table row's text, choosing the label source by the host's current sub tab
 * type and passing it through the host's formatter.
 */
package t3.utils.query2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.tree.QueryNode;
import t3.utils.history.HistoryEntry;

class HistoryLabelProvider extends ColumnLabelProvider {
    final HistoryTab host;

    HistoryLabelProvider(HistoryTab host) {
        this.host = host;
    }

    @Override
    public String getText(Object element) {
        // Any element that is not a QueryNode gets an empty label.
        if (!(element instanceof QueryNode)) {
            return "";
        }
        if (host.subTab instanceof QueryHistoryView) {
            // A HistoryEntry uses its own label; other nodes fall back to toString.
            if (element instanceof HistoryEntry) {
                HistoryEntry entry = (HistoryEntry) element;
                return host.formatText(entry.getLabel());
            }
            QueryNode node = (QueryNode) element;
            return host.formatText(node.toString());
        } else if (host.subTab instanceof SavedQueriesView) {
            QueryNode node = (QueryNode) element;
            return host.formatText(node.getName());
        } else {
            // Any other sub tab type fails fast.
            throw new IllegalStateException("Missing sub tab implementation in History Manager Table");
        }
    }
}
