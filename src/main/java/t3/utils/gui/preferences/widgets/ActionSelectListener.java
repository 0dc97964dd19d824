/*
 * Selection listener that calls activate on its PreferenceNode each time the attached widget is
 * selected; default selection does nothing.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectListener extends SelectionAdapter {
    final PreferenceNode section;

    ActionSelectListener(PreferenceNode node) {
        super();
        section = node;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        section.activate();
    }
}
