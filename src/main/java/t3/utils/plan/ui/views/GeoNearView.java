/*
 * Lays out and reads just as DefaultView does; its type alone differs.
 */
package t3.utils.plan.ui.views;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * The box of a 2d distance search (GEO_NEAR_2D).
 */
public class GeoNearView extends DefaultView {

    public GeoNearView(StageLayoutNode parent) {
        super(parent);
    }
}
