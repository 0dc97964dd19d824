/*
 * A state map typed "OptionsTab" that keeps a reference to the main window.
 */
package t3.eldanex.gui.mapreduce;

import t3.utils.ui.StateMap;

class OptionsTabState extends StateMap {
	final MainWindow window;

	OptionsTabState(MainWindow window) {
		this.window = window;
	}

	@Override
	public String getType() {
		return "OptionsTab";
	}

}
