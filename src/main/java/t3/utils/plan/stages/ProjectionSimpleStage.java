/*
 * Binds PROJECTION_SIMPLE to the shared projection node; it differs from the default projection
 * only by type.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.ProjectionStage;
import t3.utils.plan.PlanParseContext;

/**
 * The server kept or dropped top-level fields (PROJECTION_SIMPLE).
 */
public class ProjectionSimpleStage extends ProjectionStage {

    public ProjectionSimpleStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
