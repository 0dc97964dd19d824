/*
 * Holds the import wizard's chosen task as a plain getter and setter pair, with no checks on the
 * value set.
 */
package t3.utils.export.importing;

import app.sharing.ui.ExportFeature;

/**
 * What the import wizard chose: the import to run.
 */
public class ImportSettings {

    private ExportFeature taskType;

    /** The chosen import, such as JSON or CSV import; null until the wizard sets it. */
    public ExportFeature getTaskType() {
        return taskType;
    }

    public void setTaskType(ExportFeature taskType) {
        this.taskType = taskType;
    }
}
