/*
 * Summarises a stage as one line of its sortPattern and then limitAmount explain fields, each only
 * when present.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The bound and sort of a top-k stage.
 */
public class CursorDetail extends AbstractStageSample {

    public CursorDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "sortPattern", "limitAmount"));
    }
}
