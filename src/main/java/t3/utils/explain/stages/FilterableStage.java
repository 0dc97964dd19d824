/*
 * Base for stages whose plan document may hold a filter; describeStages takes the subclass list
 * from createChildStages and prefixes a FilterDetail when a filter exists.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.FilterDetail;

public abstract class FilterableStage extends ExecutionStatsStage {
    /**
     * Field initializers run after the super constructor, so getDocument() is already set here;
     * stays null when there is no filter.
     */
    private final Document filter = (Document) this.getDocument().get("filter", Document.class);

    public FilterableStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public final List describeStages() {
        List stages = this.createChildStages();
        // a stage with a filter lists the filter first
        if (this.filter != null) {
            stages.add(0, new FilterDetail(this));
        }
        return stages;
    }

    /**
     * Must return a mutable list, since describeStages may insert a FilterDetail at index 0.
     */
    protected abstract List createChildStages();
}
