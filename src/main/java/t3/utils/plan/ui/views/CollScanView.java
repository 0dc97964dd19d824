/*
 * Adds nothing to DefaultView; PlanCanvas frames boxes of this type in red.
 */
package t3.utils.plan.ui.views;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * The box of a collection scan (COLLSCAN).
 */
public class CollScanView extends DefaultView {

    public CollScanView(StageLayoutNode parent) {
        super(parent);
    }
}
