/*
 * Snapshot map for an editor, typed EditorState at version 1. Restoring builds an
 * EditorWidgetState, which needs the ViewerSettings under the editor parameter and text in this
 * map.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class EditorStateData extends StateMap {

    public EditorStateData () {
        super();
    }

    public EditorStateData(Map snapshot) {
        super(snapshot);
    }

    @Override
    public int version () {
        return 1;
    }

    @Override
    public String getType() {
        return "EditorState";
    }

    @Override
    public NavigationHandler createWidgetState(ParamMap params) {
        return new EditorWidgetState(this, params);
    }
}
