/*
 * Describes a scan as "Scan of" plus the stage's display name and direction, adding the estimated
 * bytes read when the cost is not negative.
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.DirectionalScanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The collection a scan read, its direction and the bytes that cost.
 */
public class DirectionalScanDetail extends AbstractStageSample {

    public DirectionalScanDetail(DirectionalScanStage stage) {
        super(stage, "Scan of " + stage.getDisplayName() + (stage.isForward() ? ", forward" : ", backward")
                + DetailText.cost(stage.getScanCost()));
    }
}
