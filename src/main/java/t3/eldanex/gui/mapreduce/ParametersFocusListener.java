/*
 * Makes a parameter tab's checkbox, once it has focus, set the editor's active part to the stages.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorStage;

/**
 * Focus listener of a parameter tab's use checkbox: marks the stages as the editor's active part.
 */
class ParametersFocusListener extends FocusAdapter {

    final ParametersTab tab;

    ParametersFocusListener(ParametersTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Every parameter tab shares the editor's single activeStage, so focus in any of them sets
        // the same value.
        tab.screen.activeStage = EditorStage.STAGES;
    }
}
