/*
 * Base for the display lines of a plan stage: the stage and its text are fixed at construction,
 * and a default flag can be set afterwards.
 */
package t3.utils.plan;

/**
 * One line that describes a stage: what it does and what it cost. The last line of a stage is
 * its default one, the line that stands for the stage.
 */
public abstract class AbstractStageSample {

    private final PlanStage stage;
    private final String text;
    /**
     * False until markDefaulted is called; nothing here clears it again.
     */
    private boolean defaulted;

    protected AbstractStageSample(PlanStage stage, String text) {
        this.stage = stage;
        this.text = text;
    }

    public PlanStage getStage() {
        return stage;
    }

    public String getText() {
        return text;
    }

    public boolean isDefaulted() {
        return defaulted;
    }

    public void markDefaulted() {
        defaulted = true;
    }
}
