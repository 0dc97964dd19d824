/*
 * A placeholder stage whose message is fixed in its constructor.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.stages.samples.UnsupportedStageSample;

/**
 * Stands for a plan this program does not draw (one spread over shards).
 */
public class UnavailablePlanStage extends PlanStage {

    public UnavailablePlanStage(PlanParseContext context, Document document) {
        super(context, document);
        setMessage("Plan not available");
    }

    @Override
    public List describeStages() {
        // Always exactly one line, built anew on each call from the stage's current message.
        return List.of(new UnsupportedStageSample(this));
    }
}
