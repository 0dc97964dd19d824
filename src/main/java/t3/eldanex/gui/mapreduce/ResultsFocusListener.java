/*
 * When the widget gains focus, makes the results tab the editor's current stage and refreshes the
 * editor's results.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorStage;

class ResultsFocusListener extends FocusAdapter {
	final MapReduceEditor screen;
	
	ResultsFocusListener(MapReduceEditor screen) {
		this.screen = screen;
	}
	@Override
	public void focusGained(FocusEvent e) {
		screen.stage = EditorStage.RESULTS_TAB;
		screen.updateResults();
	}
}
