/*
 * Collects one rendering: call begin, then render for each top-level stage, then end. Every
 * context from createContext shares the nextY array, so all stages across all trees get their own
 * rows; end hands the list only to a root stage that is a StageWidget.
 */
package t3.utils.plan.ui;

import java.util.ArrayList;
import java.util.List;

import t3.utils.plan.ui.factory.StageWidget;

/**
 * One rendering of a plan: lays out each stage tree it is given, one stage a row, then hands
 * them to the viewer's root stage to show.
 */
public class VerbosityRenderer extends ViewerHolder {

    /** The top of the first row. */
    public static final int MARGIN = 10;

    private final List<StageLayoutNode> stages = new ArrayList<>();
    private final int[] nextY = { MARGIN };

    public void begin() {
        stages.clear();
        // Reset in place, because contexts from createContext hold this very array.
        nextY[0] = MARGIN;
    }

    public LayoutContext createContext(StageLayoutNode stage) {
        return new LayoutContext(stage, 0, nextY);
    }

    public void render(StageLayoutNode stage) {
        stage.layout(this);
        stages.add(stage);
    }

    public void end() {
        StageView root = getViewer().getRootStage();
        if (root instanceof StageWidget) {
            ((StageWidget) root).show(stages);
        }
    }
}
