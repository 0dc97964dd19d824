/*
 * A ShardedStage subclass that describes itself with exactly one ChildDetail built from this
 * stage, passing construction straight to ShardedStage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.PlanParseContext;
import t3.utils.plan.ShardedStage;
import t3.utils.explain.stages.details.ChildDetail;

public class ChildScanStage extends ShardedStage {
    public ChildScanStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new ChildDetail(this));
    }
}
