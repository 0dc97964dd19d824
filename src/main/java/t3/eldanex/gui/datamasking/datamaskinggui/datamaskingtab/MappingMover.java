/*
 * Moves a mapping one step among its siblings by taking it out and putting it back one place over,
 * then selects it again in the tree.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Moves a mapping among its siblings and shows the change in the tree.
 */
public class MappingMover {

    /** Moves the mapping one place up; false when it is first already. */
    protected boolean shiftUp(MaskingMapping mapping, MappingSelection selection) {
        return shift(mapping, -1, selection);
    }

    /** Moves the mapping one place down; false when it is last already. */
    protected boolean shiftDown(MaskingMapping mapping, MappingSelection selection) {
        return shift(mapping, 1, selection);
    }

    /**
     * Fails for the root, for a mapping not among its parent's children, or for a step past either
     * end. Example: with four children, index 2 down gives 3, checked against size 4; after
     * removal the size is 3 and inserting at 3 puts it last.
     */
    private boolean shift(MaskingMapping mapping, int by, MappingSelection selection) {
        MaskingMapping parent = mapping.getParent();
        int index = mapping.getIndex();
        if (parent == null || index < 0 || index + by < 0 || index + by >= parent.getChildren().size()) {
            return false;
        }
        parent.removeChild(mapping);
        parent.addChild(mapping, index + by);
        selection.select(mapping);
        return true;
    }
}
