/*
 * Bundles the panel that lists a tab's units with the units of the current drag, which start as
 * null.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

/**
 * The overview of a masking tab's units: the panel that lists them, and the units being dragged.
 */
class MaskingView {

    final MaskingPanel panel;
    List<MaskingUnit> draggedUnits;

    MaskingView(MaskingPanel panel) {
        this.panel = panel;
    }
}
