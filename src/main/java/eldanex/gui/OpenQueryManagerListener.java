package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;

/**
 * The recent menu's "Open Query Manager" entry. The menu offers it only on a shell that holds an
 * editor tab folder; the Query Manager that it opens comes with the saved-queries part.
 */
class OpenQueryManagerListener extends SelectionAdapter {

	final RecentMenuListener listener;

	OpenQueryManagerListener(RecentMenuListener listener) {
		this.listener = listener;
	}
}
