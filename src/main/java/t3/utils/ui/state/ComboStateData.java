/*
 * Snapshot map for a combo, typed ComboState at version 1. Restoring builds a ComboWidgetState,
 * which needs the Combo under the combo parameter and both items and text in this map.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class ComboStateData extends StateMap {

    public ComboStateData () {
        super();
    }

    public ComboStateData(Map snapshot) {
        super(snapshot);
    }

    @Override
    public int version () {
        return 1;
    }

    @Override
    public String getType() {
        return "ComboState";
    }

    @Override
    public NavigationHandler createWidgetState(ParamMap params) {
        return new ComboWidgetState(this, params);
    }
}
