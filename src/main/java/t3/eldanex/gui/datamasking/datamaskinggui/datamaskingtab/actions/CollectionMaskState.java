package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.model.CollectionMask;

/**
 * Data holder for {@link CollectionMask} and {@link MaskingSettings}.
 */
class CollectionMaskState {

    /**
     * Records one side, before or after, of an in-place mask for undo and redo.
     */
    CollectionMask collectionMask;
    MaskingSettings undoAction;
}
