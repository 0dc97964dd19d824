package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.model.CollectionMask;

/**
 * Data holder for {@link CollectionMask} and {@link MaskingSettings}.
 */
class CollectionMaskBackup {

    /**
     * Pairs a collection mask with the masking settings that belong to it.
     */
    CollectionMask collectionMask;
    MaskingSettings undoAction;
}
