package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InputSelectionListener extends SelectionAdapter {
		final OutputTab tab;

		InputSelectionListener(OutputTab outputTab) {
			this.tab = outputTab;
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			// The items list must be index-aligned with the list widget.
			int index = tab.list.getSelectionIndex();
			// An empty selection keeps the output as it is.
			if (index < 0) {
				return;
			}
			tab.selected = tab.items.get(index);
			// Selection is refreshed before the view, which depends on it.
			tab.refreshSelection();
			tab.refreshView();
		}
	}
