/*
 * Drag source that turns the current tree selection into a single text value. dragStart takes the
 * names from the supplier, dragSetData writes them, and dragFinished drops them, so the names are
 * state shared across these three calls of one drag.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.utils.tree.StatsNode;

/**
 * Drags the selected tree items as text: the format prefix followed by the item names, each
 * joined with "_" (prefix "p" with items a and b gives "p_a_b").
 */
class ConnectionTreeDragListener extends DragSourceAdapter {

    final ConnectionTreeMenuBuilder owner;
    final String format;
    final Supplier<List<?>> items;
    /**
     * Filled at drag start, so the data matches what was selected when the drag began even if the
     * selection changes during it.
     */
    final List<String> dragNames = new ArrayList<>();

    ConnectionTreeDragListener(ConnectionTreeMenuBuilder owner, String format, Supplier<List<?>> items) {
        this.owner = owner;
        this.format = format;
        this.items = items;
    }

    @Override
    public void dragStart(DragSourceEvent e) {
        dragNames.clear();
        for (Object item : items.get()) {
            // Every supplied item must be a StatsNode, or this cast throws.
            dragNames.add(((StatsNode) item).getName());
        }
        // Nothing selected, nothing to drag.
        e.doit = !dragNames.isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent e) {
        if (TextTransfer.getInstance().isSupportedType(e.dataType)) {
            // Data is produced only for the text transfer type; any other type leaves e.data
            // unset.
            e.data = format + "_" + String.join("_", dragNames);
        }
    }

    @Override
    public void dragFinished(DragSourceEvent e) {
        dragNames.clear();
    }
}
