/*
 * Lays out and reads just as DefaultView does; only its type differs.
 */
package t3.utils.plan.ui.views;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * The box of a fetch of documents (FETCH).
 */
public class FetchView extends DefaultView {

    public FetchView(StageLayoutNode parent) {
        super(parent);
    }
}
