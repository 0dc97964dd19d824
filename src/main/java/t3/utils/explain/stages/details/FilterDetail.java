/*
 * Shows the stage's filter field as relaxed JSON after "Filter: "; with no filter field, the text
 * reads "Filter: null".
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.FilterableStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The filter a stage applied to the documents it read.
 */
public class FilterDetail extends AbstractStageSample {

    public FilterDetail(FilterableStage stage) {
        super(stage, "Filter: " + DetailText.value(stage.getDocument().get("filter")));
    }
}
