/*
 * Binds SORT_KEY_GENERATOR to a plain stage node with no state or overrides of its own.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.StageNode;
import t3.utils.plan.PlanParseContext;

/**
 * The server computed the sort keys of the documents (SORT_KEY_GENERATOR).
 */
public class SortKeyGeneratorStage extends StageNode {

    public SortKeyGeneratorStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
