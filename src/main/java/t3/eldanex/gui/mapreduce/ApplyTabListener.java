/*
 * Marks the output tab's editor screen dirty on every selection event from the widget it is
 * registered on.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyTabListener extends SelectionAdapter {
		final OutputTab tab;
		ApplyTabListener(OutputTab outputTab) {
			this.tab = outputTab;
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			tab.screen.setDirty(true);
		}
	}
