/*
 * A state map that describes the map-reduce screen type. At most one instance is allowed, it is
 * gated by the MAP_REDUCE feature, and createTab builds a MapReduceEditor from the given params,
 * passing this state along.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class MapReduceTabFactory extends StateMap {

	public MapReduceTabFactory() {
	}

	public MapReduceTabFactory(Map state) {
		super(state);
	}

	@Override
	public int getMaxInstances() {
		return 1;
	}

	@Override
	public String getType() {
		return "MapReduceTab";
	}

	@Override
	public Feature getAppFeature() {
		return Feature.MAP_REDUCE;
	}

	public MapReduceEditor createScreen(ParamMap params) {
		return new MapReduceEditor(this, params);
	}

	@Override
	public NavigationHandler createTab(ParamMap params) {
		return createScreen(params);
	}

}
