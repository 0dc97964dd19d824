/*
 * Saved state of the input-data tab, tagged with type "DataInTab" and version 1. createHandler
 * delegates to createTab, which rebuilds an InputDataTab from this state, so the parameters must
 * carry the owning MapReduceEditor under "owner".
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class DataInTabState extends StateMap {

	public DataInTabState() {}

	public DataInTabState(Map referenceMap) {
		super(referenceMap);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "DataInTab";
	}

	public InputDataTab createTab(ParamMap parameters) {
		return new InputDataTab(this, parameters);
	}

	@Override
	public NavigationHandler createHandler(ParamMap parameters) {
		return createTab(parameters);
	}
}
