/*
 * The stored form of ExpansionState: getType names it, and createWidgetState turns the stored map
 * back into a live state using the given parameters. The map constructor rebuilds it from a saved
 * snapshot.
 */
package app.explorer.tree;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

/**
 * Snapshot of which explorer nodes are open: the ids of the open resources, under "expanded".
 */
public class ExpansionStateData extends StateMap {

    public ExpansionStateData() {
        super();
    }

    public ExpansionStateData(Map snapshot) {
        super(snapshot);
    }

    @Override
    public String getType() {
        return "ExpansionState";
    }

    @Override
    public NavigationHandler createWidgetState(ParamMap params) {
        return new ExpansionState(this, params);
    }
}
