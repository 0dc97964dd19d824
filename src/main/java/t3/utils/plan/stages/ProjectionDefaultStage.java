/*
 * Binds PROJECTION_DEFAULT to the shared projection node, sharing all behaviour with the simple
 * projection type.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.ProjectionStage;
import t3.utils.plan.PlanParseContext;

/**
 * The server shaped the documents by a general projection (PROJECTION_DEFAULT).
 */
public class ProjectionDefaultStage extends ProjectionStage {

    public ProjectionDefaultStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
