/*
 * Drag source for masking units. It records the panel's selected units on the host view for the
 * length of a drag and cancels drags with nothing selected. As drag data it supplies only a fixed
 * one-character text, so the units themselves travel through host.draggedUnits.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class ColumnDragListener extends DragSourceAdapter {
	private final MaskingView host;

	ColumnDragListener(MaskingView host) {
		this.host = host;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		List<MaskingUnit> items = host.panel.getSelectedUnits();

		// With an empty selection the drag is refused before anything is stored on the host.
		if (items.isEmpty()) {
			event.doit = false;
			return;
		}

		host.draggedUnits = items;
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// Cleared whenever the drag ends, whether or not a drop happened.
		host.draggedUnits = null;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = "_";
		} else {
			// Any transfer type other than plain text makes this drag provide no data.
			event.doit = false;
		}
	}
}
