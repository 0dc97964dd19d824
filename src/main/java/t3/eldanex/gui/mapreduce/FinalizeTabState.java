/*
 * Saved state of the finalize() tab, tagged with type "FinalizeTab" and version 1. createHandler
 * delegates to createTab, which rebuilds a FinalizeTab from this state, so the parameters must
 * carry the owning MapReduceEditor under "owner".
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class FinalizeTabState extends StateMap {

	public FinalizeTabState() {}

	public FinalizeTabState(Map referenceMap) {
		super(referenceMap);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "FinalizeTab";
	}

	public FinalizeTab createTab(ParamMap parameters) {
		return new FinalizeTab(this, parameters);
	}

	@Override
	public NavigationHandler createHandler(ParamMap parameters) {
		return createTab(parameters);
	}
}
