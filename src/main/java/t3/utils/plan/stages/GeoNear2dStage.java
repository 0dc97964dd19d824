/*
 * Binds GEO_NEAR_2D to the shared index-scan node, with no extra fields and no overrides.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.IndexScanStage;
import t3.utils.plan.PlanParseContext;

/**
 * The server searched a 2d index by distance (GEO_NEAR_2D).
 */
public class GeoNear2dStage extends IndexScanStage {

    public GeoNear2dStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
