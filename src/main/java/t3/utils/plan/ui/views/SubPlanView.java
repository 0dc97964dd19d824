/*
 * Lays out and reads just as DefaultView does; its type alone differs.
 */
package t3.utils.plan.ui.views;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * The box of an $or planned branch by branch (SUBPLAN).
 */
public class SubPlanView extends DefaultView {

    public SubPlanView(StageLayoutNode parent) {
        super(parent);
    }
}
