/*
 * Holds the log of one masking run, fixed when the context is built, so the code of a run can
 * reach it through getLog.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.execution;

/**
 * One masking run: the key its shuffling masker is kept under, and its log.
 */
public class MaskingContext {

    private final MaskingLog log;

    public MaskingContext(MaskingLog log) {
        this.log = log;
    }

    public MaskingLog getLog() {
        return log;
    }
}
