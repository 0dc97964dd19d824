/*
 * For a NamedStage, reads the one explain field named after the stage, so "$group" gives "$group:
 * {...}"; other stages show their stage and filter fields, omitting absent ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.AbstractStageSample;
import t3.utils.plan.NamedStage;
import t3.utils.plan.PlanStage;

/**
 * What a stage was asked to do: a named stage's specification ("$group: {...}"), else the fields
 * of its explain document.
 */
public class StageDetail extends AbstractStageSample {

    public StageDetail(PlanStage stage) {
        super(stage, stage instanceof NamedStage
                ? DetailText.of(stage, ((NamedStage) stage).getName())
                : DetailText.of(stage, "stage", "filter"));
    }
}
