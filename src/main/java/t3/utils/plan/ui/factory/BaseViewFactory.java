/*
 * Builds the plan viewer's parts. Each create method makes a view, layout node or renderer and
 * passes it through bound, which attaches it to the viewer before returning it. The root stage
 * comes from createWidget, which subclasses override to choose the widget; here it is a TextBlock
 * that builds plain text and ignores the parent composite.
 */
package t3.utils.plan.ui.factory;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.MapReduceEditor;
import t3.utils.plan.ui.PlanViewer;
import t3.utils.plan.ui.StageContainer;
import t3.utils.plan.ui.StageLayoutNode;
import t3.utils.plan.ui.StageView;
import t3.utils.plan.ui.TextBlock;
import t3.utils.plan.ui.VerbosityRenderer;
import t3.utils.plan.ui.ViewFactory;
import t3.utils.plan.ui.ViewerHolder;
import t3.utils.plan.ui.views.CollScanView;
import t3.utils.plan.ui.views.CountScanView;
import t3.utils.plan.ui.views.DefaultView;
import t3.utils.plan.ui.views.EofView;
import t3.utils.plan.ui.views.FetchView;
import t3.utils.plan.ui.views.GeoNearView;
import t3.utils.plan.ui.views.IdIndexView;
import t3.utils.plan.ui.views.SortView;
import t3.utils.plan.ui.views.SubPlanView;

/**
 * Makes the parts of a plan viewer, each bound to the viewer; its root stage shows the plan as
 * text.
 */
public class BaseViewFactory extends ViewFactory {

    public BaseViewFactory(PlanViewer planViewer) {
        super(planViewer);
    }

    /**
     * Whatever this returns must also extend StageView, since createRootStage casts it; TextBlock
     * and PlanCanvas both do.
     */
    public StageWidget createWidget(Composite parent) {
        return new TextBlock();
    }

    @Override
    public StageView createRootStage(Composite parent) {
        return (StageView) createWidget(parent);
    }

    @Override
    public MapReduceEditor createMultiStage() {
        return bound(new MapReduceEditor());
    }

    @Override
    public VerbosityRenderer createVerbosity() {
        return bound(new VerbosityRenderer());
    }

    @Override
    public StageContainer createStageContainer() {
        // An empty anonymous subclass, so StageContainer's own code is used unchanged.
        return bound(new StageContainer() {
        });
    }

    @Override
    public DefaultView createDefaultView(StageLayoutNode stage) {
        return bound(new DefaultView(stage));
    }

    @Override
    public CollScanView createCollScanView(StageLayoutNode stage) {
        return bound(new CollScanView(stage));
    }

    @Override
    public CountScanView createCountScanView(StageLayoutNode stage) {
        return bound(new CountScanView(stage));
    }

    @Override
    public FetchView createFetchView(StageLayoutNode stage) {
        return bound(new FetchView(stage));
    }

    @Override
    public EofView createEofView(StageLayoutNode stage) {
        return bound(new EofView(stage));
    }

    @Override
    public SortView createSortView(StageLayoutNode stage) {
        return bound(new SortView(stage));
    }

    @Override
    public GeoNearView createGeoNearView(StageLayoutNode stage) {
        return bound(new GeoNearView(stage));
    }

    @Override
    public IdIndexView createIdHackView(StageLayoutNode stage) {
        // The IDHACK stage's view is an IdIndexView, whatever this method is called.
        return bound(new IdIndexView(stage));
    }

    @Override
    public SubPlanView createSubPlanView(StageLayoutNode stage) {
        return bound(new SubPlanView(stage));
    }

    /**
     * Attaches the holder through the inherited attach and returns that same object with its own
     * type. Every create method can therefore return its exact class.
     */
    private <T extends ViewerHolder> T bound(T holder) {
        attach(holder);
        return holder;
    }
}
