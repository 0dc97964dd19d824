/*
 * Keeps the top-level layout nodes in insertion order and renders them in that order between the
 * renderer's begin and end calls.
 */
package t3.utils.plan.ui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class StageContainer extends ViewerHolder {
    private List<StageLayoutNode> stages = new ArrayList();

    public void addStage(StageLayoutNode stage) {
        stages.add(stage);
    }

    /**
     * Largest right edge among the stages, 0 when empty; getTotalHeight does the same with bottom
     * edges.
     */
    public int getTotalWidth() {
        return (int) stages.stream().map(s -> s.getRightEdge()).max(Integer::compareTo).orElse(0);
    }

    public int getTotalHeight() {
        return (int) stages.stream().map(s -> s.getBottomEdge()).max(Integer::compareTo).orElse(0);
    }

    public void renderStages(VerbosityRenderer verbosityRenderer) {
        verbosityRenderer.begin();
        try {
            for (StageLayoutNode stage : stages) {
                verbosityRenderer.render(stage);
            }
        } finally {
            // end runs even if rendering a stage throws.
            verbosityRenderer.end();
        }
    }

    /**
     * Searches newest to oldest, so among overlapping stages the one rendered last wins; null when
     * nothing is hit.
     */
    public StageLayoutNode findStageAt(VerbosityRenderer verbosityRenderer, int x, int y) {
        for (StageLayoutNode stage : (List<StageLayoutNode>) Lists.reverse(stages)) {
            StageLayoutNode layoutNode = stage.findAt(verbosityRenderer, x, y);
            if (layoutNode != null) {
                return layoutNode;
            }
        }

        return null;
    }
}
