package t3.eldanex.gui.mapreduce;

import t3.utils.state.PersistentState;

class OptionsTabState extends PersistentState {
	final MainWindow window;

	OptionsTabState(MainWindow window) {
		this.window = window;
	}

	@Override
	public String getType() {
		// "OptionsTab" is the type key under which this state is stored and looked up.
		return "OptionsTab";
	}

}
