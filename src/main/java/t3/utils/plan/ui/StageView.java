/*
 * Root view base holding its parent composite, which may be null, and requiring dispose.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

public abstract class StageView extends ViewerHolder {
    private final Composite parent;

    public StageView(Composite parent) {
        this.parent = parent;
    }

    public Composite getParent() {
        return parent;
    }

    public abstract void dispose();
}
