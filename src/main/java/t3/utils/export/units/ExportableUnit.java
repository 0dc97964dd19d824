/*
 * Describes one exportable collection by its masking setup: the MaskingUnit and whether masking is
 * on.
 */
package t3.utils.export.units;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;

/**
 * A collection an export writes out, with the masking it may apply on the way.
 */
public interface ExportableUnit {

    MaskingUnit getMaskingUnit();

    boolean isMaskingEnabled();
}
