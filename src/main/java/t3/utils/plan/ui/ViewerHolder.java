/*
 * Base with a mutable PlanViewer back-reference, null until setViewer is called.
 */
package t3.utils.plan.ui;

public class ViewerHolder {
    private PlanViewer viewer = null;

    public void setViewer(PlanViewer viewer) {
        this.viewer = viewer;
    }

    public PlanViewer getViewer() {
        return viewer;
    }
}
