/*
 * Gathers the wizard's result: the list of items to export and the format chosen for them. Both
 * can be replaced through their setters.
 */
package t3.utils.export.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import t3.utils.export.items.ExportItem;
import t3.utils.export.ui.wizard.format.ExportFormat;

/**
 * What the export wizard collects: the items to export and their format. Both are empty until the
 * wizard finishes.
 */
public class ExportWizardModel {

    /**
     * Starts as an empty list, so the getter never returns null unless a caller sets null.
     */
    private List<ExportItem> exportItems = new ArrayList<>();
    private ExportFormat exportFormat;

    public List<ExportItem> getExportItems() {
        return exportItems;
    }

    public void setExportItems(List<ExportItem> exportItems) {
        // Replaces the list reference instead of copying the items.
        this.exportItems = exportItems;
    }

    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }
}
