/*
 * Shows "Sort: " followed by whichever of sortPattern, memLimit, totalDataSizeSorted and usedDisk
 * are present; with none of them, just "Sort: ".
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.SortStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The order a sort stage put the documents in, and the memory it used for that.
 */
public class SortDetail extends AbstractStageSample {

    public SortDetail(SortStage stage) {
        super(stage, "Sort: " + DetailText.of(stage, "sortPattern", "memLimit", "totalDataSizeSorted", "usedDisk"));
    }
}
