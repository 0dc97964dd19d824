/*
 * On selection, asks the application window owned by the menu builder to open the data-masking
 * feature.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.ui.ExportFeature;

class DataMaskingSelectionListener extends SelectionAdapter {
	final ConnectionTreeMenuBuilder owner;

	DataMaskingSelectionListener(ConnectionTreeMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.openFeature(ExportFeature.DATA_MASKING);
	}
}
