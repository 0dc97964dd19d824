/*
 * Lays out and reads just as DefaultView does; only its type differs.
 */
package t3.utils.plan.ui.views;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * The box of a sort (SORT).
 */
public class SortView extends DefaultView {

    public SortView(StageLayoutNode parent) {
        super(parent);
    }
}
