/*
 * Shows "Field " followed by the field name the caller passes, not one read from the stage's
 * document.
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.FieldRefStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The field a stage refers to.
 */
public class FieldRefDetail extends AbstractStageSample {

    public FieldRefDetail(String field, FieldRefStage stage) {
        super(stage, "Field " + field);
    }
}
