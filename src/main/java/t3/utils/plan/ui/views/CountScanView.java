/*
 * Lays out and reads just as DefaultView does; only its type differs.
 */
package t3.utils.plan.ui.views;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * The box of an index count (COUNT_SCAN).
 */
public class CountScanView extends DefaultView {

    public CountScanView(StageLayoutNode parent) {
        super(parent);
    }
}
