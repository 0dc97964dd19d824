/*
 * Holds the saved state of the map() tab in the form the navigation state maps use, and rebuilds
 * that tab from it.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

/**
 * Saved state of the map() tab: its function text and whether it is used.
 */
public class MapFunctionState extends StateMap {

    public MapFunctionState() {
    }

    /**
     * The map is handed to StateMap, which is expected to read the saved values from it.
     */
    public MapFunctionState(Map referenceMap) {
        super(referenceMap);
    }

    @Override
    public String getType() {
        // This type name is stored with the state and names the tab kind it restores.
        return "MapFunctionTab";
    }

    /** Rebuilds the tab in the editor given as the "owner" parameter. */
    @Override
    public NavigationHandler createHandler(ParamMap parameters) {
        return new MapFunctionTab(this, parameters);
    }
}
