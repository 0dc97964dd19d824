/*
 * On selection, sets the editor stage to the top-level tab and opens DocsLauncher for this editor
 * screen.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.EditorStage;

class ShowDocsListener extends SelectionAdapter {
	final MapReduceEditor screen;

	ShowDocsListener(MapReduceEditor screen) {
		this.screen = screen;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		screen.stage = EditorStage.TOP_LEVEL_TAB;
		t3.utils.docs.DocsLauncher.open(screen);
	}
}
