/*
 * Lays out and reads just as DefaultView does; only its type differs.
 */
package t3.utils.plan.ui.views;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * The box of a look-up by _id (IDHACK).
 */
public class IdIndexView extends DefaultView {

    public IdIndexView(StageLayoutNode parent) {
        super(parent);
    }
}
