/*
 * Describes a look-up as "Look-up by _id in" plus the stage's display name, adding the estimated
 * bytes read when the cost is not negative.
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.IdIndexScanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * A look-up by _id, with the bytes of the _id index it cost.
 */
public class IdIndexScanDetail extends AbstractStageSample {

    public IdIndexScanDetail(IdIndexScanStage stage) {
        super(stage, "Look-up by _id in " + stage.getDisplayName() + DetailText.cost(stage.getScanCost()));
    }
}
