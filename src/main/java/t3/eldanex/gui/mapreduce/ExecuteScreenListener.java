/*
 * Runs the map-reduce editor's execute() each time the widget it is registered on fires a
 * selection event.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteScreenListener extends SelectionAdapter {
		final MapReduceEditor screen;

		ExecuteScreenListener(MapReduceEditor editor) {
			this.screen = editor;
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			screen.execute();
		}
	}
