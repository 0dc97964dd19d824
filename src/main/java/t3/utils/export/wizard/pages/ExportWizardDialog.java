/*
 * Builds the import wizard or the export wizard, depending on the model's type, and writes the
 * user's choices into that model on Finish. For an export, the constructor may take export sources
 * from the active collection tab. Those sources decide whether addPages puts ExportSourcePage or
 * SourceSelectionPage ahead of ExportFormatPage, and those pages are handed this wizard.
 * performFinish copies the inherited exportItems and exportFormat into the model. open runs the
 * dialog and turns a finished export with no items into result 2, together with a notification for
 * the caller.
 */
package t3.utils.export.wizard.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.sharing.ui.ExportFeature;
import eldanex.gui.AppWindow;
import eldanex.gui.CollectionTab;
import t3.datamasking.Notification;
import t3.utils.export.dialogs.wizard.ExportWizard;
import t3.utils.export.importing.ImportWizardModel;
import t3.utils.export.items.ExportItem;
import t3.utils.export.ui.wizard.ExportWizardModel;
import t3.utils.gui.wizard.PlainWizardDialog;
import t3.utils.gui.notification.NotificationLevel;

/**
 * The export wizard, and with an {@link ImportWizardModel} the import wizard. Started from a
 * collection tab, the export offers the tab's sources ({@link ExportSourcePage}); started from
 * elsewhere, the collection or view to query is picked in a tree ({@link SourceSelectionPage});
 * then the format is chosen ({@link ExportFormatPage}). The import offers the imports it is given.
 * On Finish the choices go into the model; {@link #open()} returns 0 for Finish and 1 for Cancel.
 */
public class ExportWizardDialog extends ExportWizard {

    private final Shell shell;
    private final ExportWizardModel model;
    private final Set<ExportFeature> features;
    private ImportPage importPage;
    /**
     * Set only by open, and only in the return-2 case; it is null otherwise.
     */
    private Notification notification;

    public ExportWizardDialog(Shell shell, ExportWizardModel model, Set<ExportFeature> features) {
        this.shell = shell;
        this.model = model;
        this.features = features;
        // Titles the window from the features' descriptions, each capitalised, then sorted and
        // joined. For example, descriptions "b" and "a" give "A / B".
        setWindowTitle(features.stream().map(f -> StringUtils.capitalize(f.getDescription()))
                .sorted().collect(Collectors.joining(" / ")));
        // Sources come from the tab only for an export, and only while the connection tree does
        // not have the focus and the active tab's document source is a CollectionTab. Otherwise
        // the inherited sources are left as they were, and addPages falls back to the tree page
        // when they have no entire collection.
        if (!(model instanceof ImportWizardModel)
                && !AppWindow.getInstance().getNavigator().getConnectionTree().isTreeFocused()
                && AppWindow.getInstance().getActiveTab().getFolder().documentSource() instanceof CollectionTab tab) {
            sources = tab.getExportSources();
        }
    }

    @Override
    public void addPages() {
        if (model instanceof ImportWizardModel) {
            importPage = new ImportPage();
            addPage(importPage);
            return;
        }
        addPage(sources.entireCollection != null ? new ExportSourcePage(this) : new SourceSelectionPage(this));
        addPage(new ExportFormatPage(this));
    }

    /**
     * 0 when the wizard finished with something to do, 1 when cancelled, 2 when an export
     * finished with nothing chosen: then {@link #getNotification()} tells the user so.
     */
    public int open() {
        int code = new PlainWizardDialog(shell, this).open();
        // Only an export can end in 2; an import that finished always returns the dialog's own
        // code.
        if (code == 0 && !(model instanceof ImportWizardModel) && model.getExportItems().isEmpty()) {
            notification = new Notification(NotificationLevel.INFO, "Export", "No collection was chosen, so nothing was exported.");
            return 2;
        }
        return code;
    }

    public Notification getNotification() {
        return notification;
    }

    /** Finish is offered on the last page once it is complete (the pages are complete only while shown). */
    @Override
    public boolean canFinish() {
        // Comparing with the last page keeps Finish off on earlier pages, even when those pages
        // are complete.
        IWizardPage current = getContainer().getCurrentPage();
        return current == getPages()[getPageCount() - 1] && current.isPageComplete();
    }

    @Override
    public boolean performFinish() {
        if (importPage != null) {
            ((ImportWizardModel) model).getSettings().setTaskType(importPage.choice);
            return true;
        }
        // Copies the list into a new ArrayList, so the model does not share the wizard's list.
        model.setExportItems(new ArrayList<>(exportItems));
        model.setExportFormat(exportFormat);
        return true;
    }

    /** Tells what the format applies to, e.g. "Export 2 collections: db.a, db.b". */
    public StyledString buildFormatDescription() {
        List<ExportItem> items = exportItems;
        // One item reads "Export 1 collection: ", and any other count, zero included, uses the
        // plural.
        StyledString description = new StyledString("Export " + items.size()
                + (items.size() == 1 ? " collection: " : " collections: "));
        // Names are joined as database.collection and styled with JFace's qualifier styler, apart
        // from the plain count text.
        description.append(items.stream().map(i -> i.getDatabaseName() + "." + i.getCollectionName())
                .collect(Collectors.joining(", ")), StyledString.QUALIFIER_STYLER);
        return description;
    }

    /** One choice per import the wizard was given, in their order; the first is chosen at the start. */
    private class ImportPage extends WizardPage {

        /**
         * Starts as null and is set to the first listed feature when the controls are built; later
         * radio clicks replace it.
         */
        private ExportFeature choice;

        ImportPage() {
            super("import_kind_page");
            setTitle("Import");
            setDescription("Choose what to import from.");
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout());
            // Walks ExportFeature in its declaration order, not the set's order, and skips the
            // features the wizard was not given.
            for (ExportFeature feature : ExportFeature.values()) {
                if (!features.contains(feature)) {
                    continue;
                }
                Button radio = new Button(composite, SWT.RADIO);
                radio.setText(StringUtils.capitalize(feature.getDescription()));
                radio.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> choice = feature));
                // True only for the first radio made, so exactly that one starts selected and
                // becomes the choice.
                if (choice == null) {
                    radio.setSelection(true);
                    choice = feature;
                }
            }
            setControl(composite);
        }
    }
}
