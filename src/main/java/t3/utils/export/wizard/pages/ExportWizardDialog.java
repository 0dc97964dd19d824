package t3.utils.export.wizard.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import app.sharing.ui.ExportFeature;
import t3.datamasking.Notification;
import t3.utils.AppInfo;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.items.ExportItem;
import t3.utils.export.ui.wizard.ExportWizardModel;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.gui.notification.NotificationLevel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * The export wizard: the user ticks collections of the open connections, then picks their format.
 * On Finish both go into the model; {@link #open()} returns 0 for Finish and 1 for Cancel.
 */
public class ExportWizardDialog extends Wizard {

    private final Shell shell;
    private final ExportWizardModel model;
    private final CollectionsPage collectionsPage = new CollectionsPage();
    private final FormatPage formatPage = new FormatPage();
    private Notification notification;

    public ExportWizardDialog(Shell shell, ExportWizardModel model, Set<ExportFeature> features) {
        this.shell = shell;
        this.model = model;
        setWindowTitle(features.stream().map(f -> StringUtils.capitalize(f.getDescription()))
                .sorted().collect(Collectors.joining(" / ")));
    }

    @Override
    public void addPages() {
        addPage(collectionsPage);
        addPage(formatPage);
    }

    /**
     * 0 when collections were chosen, 1 when cancelled, 2 when finished with none chosen: then
     * {@link #getNotification()} tells the user so.
     */
    public int open() {
        int code = new WizardDialog(shell, this).open();
        if (code == 0 && model.getExportItems().isEmpty()) {
            notification = new Notification(NotificationLevel.INFO, "Export", "No collection was chosen, so nothing was exported.");
            return 2;
        }
        return code;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public boolean performFinish() {
        model.setExportItems(collectionsPage.getCheckedItems());
        model.setExportFormat(formatPage.format);
        return true;
    }

    /** Tells what the format applies to, e.g. "Export 2 collections: db.a, db.b". */
    public StyledString buildFormatDescription() {
        List<ExportItem> items = collectionsPage.getCheckedItems();
        StyledString description = new StyledString("Export " + items.size()
                + (items.size() == 1 ? " collection: " : " collections: "));
        description.append(items.stream().map(i -> i.getDatabaseName() + "." + i.getCollectionName())
                .collect(Collectors.joining(", ")), StyledString.QUALIFIER_STYLER);
        return description;
    }

    /** A database of an open connection, as the collections tree shows it. */
    private record DatabaseEntry(Connection connection, String name) {
    }

    /**
     * The open connections, their databases and their collections, read from the server as the
     * user expands them. Ticking a connection or database ticks everything under it.
     */
    private static class CollectionsPage extends WizardPage {

        private CheckboxTreeViewer viewer;

        CollectionsPage() {
            super("export_collections_page");
            setTitle("Choose the collections to export");
            setDescription("Tick the collections or views to export, or a database to export all of it.");
            setPageComplete(false);
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(GridLayoutBuilder.create().build());
            viewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            viewer.getTree().setLayoutData(GridDataBuilder.create().fill(true, true).hint(420, 320).build());
            viewer.setContentProvider(new ITreeContentProvider() {
                @Override
                public Object[] getElements(Object input) {
                    return ConnectionManager.getInstance().getConnections().toArray();
                }

                @Override
                public Object[] getChildren(Object parent) {
                    try {
                        if (parent instanceof Connection connection) {
                            return connection.getDatabaseNames().stream()
                                    .map(name -> new DatabaseEntry(connection, name)).toArray();
                        }
                        DatabaseEntry database = (DatabaseEntry) parent;
                        List<ExportItem> items = new ArrayList<>();
                        for (String name : database.connection().getDatabase(database.name()).listCollectionNames()) {
                            items.add(new ExportItem(database.connection(), database.name(), name));
                        }
                        return items.toArray();
                    } catch (MongoException e) {
                        Logger.error(e, "Cannot list the children of {}", parent);
                        setErrorMessage("Cannot read " + parent + ": " + e.getMessage());
                        return new Object[0];
                    }
                }

                @Override
                public Object getParent(Object element) {
                    return null;
                }

                @Override
                public boolean hasChildren(Object element) {
                    return !(element instanceof ExportItem);
                }
            });
            viewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    if (element instanceof DatabaseEntry database) {
                        return database.name();
                    }
                    if (element instanceof ExportItem item) {
                        return item.getCollectionName();
                    }
                    return element.toString();
                }
            });
            viewer.addCheckStateListener(event -> {
                viewer.setSubtreeChecked(event.getElement(), event.getChecked());
                setPageComplete(!getCheckedItems().isEmpty());
            });
            viewer.setInput(ConnectionManager.getInstance());
            setControl(composite);
        }

        List<ExportItem> getCheckedItems() {
            return Arrays.stream(viewer.getCheckedElements()).filter(ExportItem.class::isInstance)
                    .map(ExportItem.class::cast).collect(Collectors.toList());
        }
    }

    /**
     * One choice per format; formats the licence does not grant are disabled, and the first one
     * granted is chosen at the start.
     */
    private class FormatPage extends WizardPage {

        private ExportFormat format;

        FormatPage() {
            super("export_format_page");
            setTitle("Select the export format");
            setPageComplete(false);
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(GridLayoutBuilder.create().build());
            for (ExportFormat value : ExportFormat.values()) {
                boolean granted = value.getAppFeature() == null || AppInfo.hasFeature(value.getAppFeature());
                Button radio = new Button(composite, SWT.RADIO);
                radio.setText(value.getDescriptionTitle());
                radio.setEnabled(granted);
                radio.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    if (radio.getSelection()) {
                        format = value;
                        setPageComplete(true);
                    }
                }));
                Label extra = new Label(composite, SWT.WRAP);
                extra.setText(granted ? value.getDescriptionExtra()
                        : value.getDescriptionExtra() + " Needs a licence that includes it.");
                extra.setLayoutData(GridDataBuilder.create().fill(true, false).indent(20, 0).hint(420, SWT.DEFAULT).build());
                if (granted && format == null) {
                    radio.setSelection(true);
                    format = value;
                    setPageComplete(true);
                }
            }
            setControl(composite);
        }

        @Override
        public void setVisible(boolean visible) {
            if (visible) {
                setDescription(buildFormatDescription().getString());
            }
            super.setVisible(visible);
        }
    }
}
