/*
 * Blocks closing a tab in the editor's tab folder when the tab's control implements CloseCheck and
 * reports that it cannot close. Setting doit to false cancels the close; every other tab closes
 * normally.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.CloseCheck;

class TabCloseGuard extends CTabFolder2Adapter {
	final MapReduceEditor screen;

	TabCloseGuard(MapReduceEditor editor) {
		this.screen = editor;
	}

	public void close(CTabFolderEvent e) {
		if (e.item instanceof CTabItem) {
			CTabItem item = (CTabItem) e.item;
			if (item.getControl() instanceof CloseCheck) {
				if (((CloseCheck) item.getControl()).canClose() == false) {
					e.doit = false;
				}
			}
		}
	}
}
