/*
 * Describes an index scan by display name and direction, then shows getNeedYield as the keys
 * examined and getIndexCost as the bytes read, each left out when negative.
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.IndexScanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The index a scan read, its direction, the keys it examined and the bytes that cost.
 */
public class IndexCostDetail extends AbstractStageSample {

    public IndexCostDetail(IndexScanStage stage) {
        super(stage, "Index scan of " + stage.getDisplayName() + (stage.isForward() ? ", forward" : ", backward")
                + DetailText.count(stage.getNeedYield(), "keys examined") + DetailText.cost(stage.getIndexCost()));
    }
}
