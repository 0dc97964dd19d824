/*
 * Snapshot map for a checkbox, typed CheckboxState at version 1. Restoring builds a
 * CheckboxWidgetState, which reads the Button from the checkbox parameter and the checked value
 * from this map.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class CheckboxStateData extends StateMap {

    public CheckboxStateData () {
        super();
    }

    public CheckboxStateData(Map snapshot) {
        super(snapshot);
    }

    @Override
    public int version () {
        return 1;
    }

    @Override
    public String getType() {
        return "CheckboxState";
    }

    @Override
    public NavigationHandler createWidgetState(ParamMap params) {
        return new CheckboxWidgetState(this, params);
    }
}
