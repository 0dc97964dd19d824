/*
 * Lays out and reads just as DefaultView does; only its type differs.
 */
package t3.utils.plan.ui.views;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * The box of a stage with nothing to read (EOF).
 */
public class EofView extends DefaultView {

    public EofView(StageLayoutNode parent) {
        super(parent);
    }
}
