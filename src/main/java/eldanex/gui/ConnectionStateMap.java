/*
 * State record for the connections tree, which the StateMap framework saves and later turns back
 * into a live tree. getType tags the saved values, and createHandler builds the tree from them.
 */
package eldanex.gui;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

/**
 * Saved state of the open connections tree: its server nodes with their expanded flags, saved at
 * exit and rebuilt into the tree at start.
 */
public class ConnectionStateMap extends StateMap {

    /**
     * Empty state, for a tree that is not restored from saved values.
     */
    public ConnectionStateMap() {
    }

    /**
     * @param values Values saved earlier, see {@link #toMap()}
     */
    public ConnectionStateMap(Map values) {
        super(values);
    }

    @Override
    public String getType() {
        return "OpenConnectionsTree";
    }

    /**
     * Rebuilds the tree through its restoring constructor, which reads the "parent" composite and
     * the "appWindow" from the params.
     */
    @Override
    public NavigationHandler createHandler(ParamMap params) {
        return new ConnectionTreeMenuBuilder(this, params);
    }
}
