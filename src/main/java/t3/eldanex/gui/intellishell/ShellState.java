/*
 * State map whose type name and handler tie a saved terminal back to a ShellTerminalPanel.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

/**
 * The saved state of a shell terminal: its prompt's text, under "content".
 */
public class ShellState extends StateMap {

    public ShellState() {
    }

    public ShellState(Map values) {
        super(values);
    }

    @Override
    public String getType() {
        return "ShellTerminal";
    }

    @Override
    public NavigationHandler createHandler(ParamMap params) {
        // Each call builds a new panel from this state and the given parameters.
        return new ShellTerminalPanel(this, params);
    }
}
