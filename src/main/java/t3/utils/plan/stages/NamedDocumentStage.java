/*
 * The concrete named stage for pipeline operators; the name is taken unchanged from the caller.
 */
package t3.utils.plan.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.stages.details.StageDetail;
import t3.utils.plan.NamedStage;
import t3.utils.plan.PlanParseContext;

/**
 * A stage of a pipeline's explain that the server names by its operator ("$group", "$sort"),
 * with what it reported for it.
 */
public class NamedDocumentStage extends NamedStage {

    public NamedDocumentStage(PlanParseContext context, String name, Document document) {
        super(context, name, document);
    }

    @Override
    public List describeStages() {
        // Returns one detail line per call, built from this stage.
        return List.of(new StageDetail(this));
    }
}
