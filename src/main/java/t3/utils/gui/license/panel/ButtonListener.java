/*
 * Runs the panel model's action callback on click, passing the panel itself as the composite the
 * callback receives.
 */
package t3.utils.gui.license.panel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonListener extends SelectionAdapter {
    final LicensePanel panel;

    ButtonListener(LicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.model.action.onClick.accept(panel);
    }
}
