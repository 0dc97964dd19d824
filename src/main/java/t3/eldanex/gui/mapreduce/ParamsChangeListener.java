/*
 * Sends each text edit in a parameter tab on to that tab's notifyChanged, so the editor's state is
 * kept current.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Takes the state of a parameter tab anew after each edit of its editor.
 */
class ParamsChangeListener implements ModifyListener {

    final ParametersTab tab;

    ParamsChangeListener(ParametersTab tab) {
        this.tab = tab;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        tab.notifyChanged();
    }
}
