/*
 * Snapshot map for an SWT Text, typed TextState at version 1. Restoring needs the widget under the
 * text parameter and the saved text in this map.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class TextStateData extends StateMap {

    public TextStateData () {
        super();
    }

    public TextStateData(Map snapshot) {
        super(snapshot);
    }

    @Override
    public int version () {
        return 1;
    }

    @Override
    public String getType() {
        return "TextState";
    }

    /**
     * Create the associated state object
     *
     * @param params    Parameters required
     */
    public TextWidgetState createTextState (ParamMap params) {
        // Returns the concrete TextWidgetState so callers need no cast; createWidgetState
        // delegates here.
        return new TextWidgetState(this, params);
    }

    @Override
    public NavigationHandler createWidgetState(ParamMap params) {
        return createTextState(params);
    }
}
