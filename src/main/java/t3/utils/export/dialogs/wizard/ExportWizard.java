/*
 * Holds, as public fields, the state the export wizard's pages read and write; concrete wizards
 * extend it. The constructor preselects the format chosen in an earlier run, read from the
 * "ExportWizard" preference store.
 */
package t3.utils.export.dialogs.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionManager;
import t3.utils.export.dialogs.wizard.widgets.QueryType;
import t3.utils.export.items.ExportItem;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.prefs.PreferenceManager;
import t3.utils.tree.ConnectionNode;

/**
 * What the export wizard's pages share: the items to export, their format (at first the one last
 * chosen), whether every format can write them, the sources of the tab the export started from,
 * and, for a query picked in the tree, the tree's input, the kind of query and its database.
 */
public abstract class ExportWizard extends Wizard {

    public List<ExportItem> exportItems = new ArrayList<>();
    public ExportFormat exportFormat;
    public boolean allFormatsSupported;
    public ExportSources sources = new ExportSources();
    public Object treeInput = ConnectionManager.getInstance();
    public QueryType queryType = QueryType.FIND_QUERY;
    public ConnectionNode sourceDatabase;

    protected ExportWizard() {
        String last = PreferenceManager.getInstance().getStore("ExportWizard").getProperty("lastSelectedExportFormat", "");
        try {
            // An empty preference means no earlier choice. A name that is not an ExportFormat
            // constant makes valueOf throw, and the failure is logged. In both cases exportFormat
            // stays null and no format is preselected.
            exportFormat = last.isEmpty() ? null : ExportFormat.valueOf(last);
        } catch (IllegalArgumentException e) {
            Logger.debug("No export format {}", last);
        }
    }
}
