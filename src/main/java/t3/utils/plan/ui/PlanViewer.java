/*
 * Owns the view factory and root view for showing a QueryPlan, and rebuilds its stage container,
 * multi-stage editor and verbosity renderer from the factory on demand. setPlan creates a fresh
 * container and editor, links them and redraws; redraw makes a new renderer and renders every
 * stage in the container.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.QueryPlan;

public class PlanViewer {
    private final ViewFactory factory;
    private StageView rootStage;

    private QueryPlan plan = null;
    private StageContainer stageContainer = null;
    private VerbosityRenderer verbosity = null;
    private MapReduceEditor multiStage = null;

    public PlanViewer(Composite parent) {
        this.factory = ViewFactory.createDefaultFactory(this);
        this.rootStage = factory.createRootStage(parent);
        // The root view is disposed together with the parent composite.
        parent.addDisposeListener(e -> rootStage.dispose());
    }

    /**
     * Headless mode: DefaultViewFactory yields a TextBlock root, which renderStageText casts and
     * reads back.
     */
    public PlanViewer() {
        this.factory = new DefaultViewFactory(this);
        this.rootStage = factory.createRootStage(null); // no parent composite
    }


    public ViewFactory getFactory() {
        return factory;
    }

    public QueryPlan getPlan() {
        return plan;
    }

    public StageView getRootStage() {
        return rootStage;
    }

    public StageContainer getStageContainer() {
        return stageContainer;
    }

    public VerbosityRenderer getVerbosity() {
        return verbosity;
    }

    public MapReduceEditor getMultiStage() {
        return multiStage;
    }

    public void setPlan(QueryPlan plan) {
        this.plan = plan;

        stageContainer = factory.createStageContainer();
        multiStage = factory.createMultiStage();
        multiStage.attachContainer(stageContainer);


        redraw();
    }

    private String renderStageText(StageLayoutNode stage) {
        stageContainer = factory.createStageContainer();
        stageContainer.addStage(stage);
        redraw();

        return ((TextBlock) rootStage).getText();
    }

    /**
     * Needs stageContainer set first, by setPlan or renderStageText, since it starts null.
     */
    public void redraw() {
        verbosity = factory.createVerbosity();

        stageContainer.renderStages(verbosity);
    }

    /**
     * Renders one stage to text on a fresh viewer each call, so the container and renderer of
     * other viewers are untouched.
     */
    public static String stageToText(StageLayoutNode stage) {
        return new PlanViewer().renderStageText(stage);
    }
}
