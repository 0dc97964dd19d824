/*
 * Adds import settings to the export wizard model. The settings object is made once with the
 * model, so every page shares the same one.
 */
package t3.utils.export.importing;

import t3.utils.export.ui.wizard.ExportWizardModel;

/**
 * What the import wizard collects: the collections and format of the export wizard's pages, and
 * the import to run.
 */
public class ImportWizardModel extends ExportWizardModel {

    private final ImportSettings settings = new ImportSettings();

    public ImportSettings getSettings() {
        return settings;
    }
}
