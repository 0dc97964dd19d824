/*
 * Stage for documents that cannot be described: it carries the message "Not supported" and
 * describes itself as one UnsupportedStageSample.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.stages.samples.UnsupportedStageSample;

public class UnsupportedPlanStage extends PlanStage {
    public UnsupportedPlanStage(PlanParseContext stage, Document unsupported) {
        super(stage, unsupported);
        setMessage("Not supported");
    }

    @Override
    public List describeStages() {
        return List.of(new UnsupportedStageSample(this));
    }
}
