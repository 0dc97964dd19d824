/*
 * Holds the items the export selection dialog lists, together with the format the user picks for
 * them. The list is fixed when the model is made, while the format is set later and stays null
 * until chosen.
 */
package t3.utils.export.ui.wizard;

import java.util.List;

import t3.utils.export.items.ExportItem;
import t3.utils.export.ui.wizard.format.ExportFormat;

/**
 * What the export selection dialog shows and what the user picks there: the items to export and
 * their format.
 */
public class ExportListModel {

    /**
     * The list is held as given and is not copied.
     */
    private final List<ExportItem> exportItems;
    private ExportFormat exportFormat;

    public ExportListModel(List<ExportItem> exportItems) {
        this.exportItems = exportItems;
    }

    public List<ExportItem> getExportItems() {
        return exportItems;
    }

    /** The chosen format, or null while none is chosen. */
    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    /**
     * A null value means no format is chosen again.
     */
    public void setExportFormat(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }
}
