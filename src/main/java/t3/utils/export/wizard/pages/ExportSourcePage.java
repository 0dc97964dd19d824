/*
 * Wizard page that offers up to four export sources (entire collection or view, current query
 * result, current cursor and selected documents) and puts the matching item from wizard.sources
 * into wizard.exportItems as a one-element list. Each button is enabled from its availability flag
 * in wizard.sources. Picking one also sets allFormatsSupported, saves the source type under a
 * preference key and refreshes the wizard container. The cursor and selected-documents buttons are
 * built only when the ROBO flag is off, so selectRememberedButton checks those fields for null.
 * confirmSource applies a button chosen from the saved preference or a fixed fallback order.
 */
package t3.utils.export.wizard.pages;

import java.util.Collections;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.AppInfo;
import t3.utils.ByteFormatter;
import t3.utils.Feature;
import t3.utils.FeatureFlags;
import t3.utils.prefs.PreferenceManager;
import t3.utils.prefs.PreferenceStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.export.dialogs.wizard.ExportWizard;
import t3.utils.export.dialogs.wizard.widgets.ExportOptionBuilder;
import t3.utils.export.dialogs.wizard.widgets.ExportOptionButton;
import t3.utils.export.dialogs.wizard.widgets.ExportPanel;
import t3.utils.export.dialogs.wizard.widgets.ExportSourceType;
import t3.utils.export.items.FindQueryItem;
import t3.utils.export.upgrade.UpgradeBanner;
import t3.utils.gui.UpgradeLinks;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * Page for selecting the source of the export
 */
public class ExportSourcePage extends BaseWizardPage
{
    private final ExportWizard wizard;
    /**
     * The four button fields are replaced each time createContent runs, including rebuilds after
     * an upgrade.
     */
    private ExportOptionButton entireCollectionButton;
    private ExportOptionButton currentQueryButton;
    private ExportOptionButton currentCursorButton;
    private ExportOptionButton selectedDocumentsButton;
    private final PreferenceStore preferences;
    /**
     * Key for the last chosen source. Its value is an ExportSourceType constant written with
     * toString and read back with valueOf in selectRememberedButton.
     */
    private static final String LAST_SOURCE_TYPE_KEY = "lastSelectedExportSourceType";
    private Composite parentComposite;
    /**
     * Licence state at the last build; rebuildOnUpgrade compares it with the current licence.
     */
    private boolean limitedEdition;

    public ExportSourcePage(ExportWizard wizard)
    {
        super("query_result_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");

        this.wizard = wizard;
        preferences = PreferenceManager.getInstance().getStore("ExportWizard");
    }

    @Override
    public void createContent(Composite composite)
    {
        parentComposite = composite;
        getShell().setLayout(GridLayoutBuilder.create().margins(0,0).build());
        composite.setLayout(GridLayoutBuilder.create().margins(0,0).build());

        createHeader(composite, getTitle(),
                getDescription());

        ExportPanel panel = new ExportPanel(composite, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().marginEdges(15, 15,0, 6).spacing(-1, 15).build());
        panel.setLayoutData(GridDataBuilder.create().align(4,4).grab(true,false).build());

        limitedEdition = AppInfo.getLicense().isLimited();
        if (limitedEdition)
        {
            new UpgradeBanner(panel, "enjoy more export sources", this::rebuildOnUpgrade);
        }

        createEntireCollectionButton(panel);
        createCurrentQueryButton(panel);
        // With ROBO enabled, only the entire collection and current query buttons exist, and the
        // other two fields stay as they were before.
        if (!FeatureFlags.ROBO.isEnabled())
        {
            createCurrentCursorButton(panel);
            createSelectedDocumentsButton(panel);
        }
    }

    /**
     * The upgrade note is empty when the licence is limited, where the banner covers it, or when
     * EXPORT_SELECTED_DOCUMENTS is held. Otherwise it shows that feature's upgrade link.
     */
    private void createSelectedDocumentsButton(ExportPanel panel)
    {
        selectedDocumentsButton = new ExportOptionButton(panel, ExportOptionBuilder.create(
                "Selected Documents",
                "Export the currently selected document(s).\n"
                        + "Exporting selected document(s) cannot be saved as a task.")
                .withUpgradeNote((limitedEdition || AppInfo.hasFeature(Feature.EXPORT_SELECTED_DOCUMENTS))
                        ? "" : ByteFormatter.format(UpgradeLinks.forFeature(Feature.EXPORT_SELECTED_DOCUMENTS, "export-wizard"))).build());
        selectedDocumentsButton.onSelect(button ->
        {
            wizard.exportItems = Collections.singletonList(wizard.sources.selectedDocuments);
            wizard.allFormatsSupported = true;
            preferences.setProperty(LAST_SOURCE_TYPE_KEY, ExportSourceType.SELECTED_DOCUMENTS.toString());
            getWizard().getContainer().updateButtons();
        });
        // Enablement is read once, at build time, from the availability flag.
        selectedDocumentsButton.setEnabled(wizard.sources.selectedDocumentsAvailable.get());
    }

    private void createCurrentCursorButton(ExportPanel panel)
    {
        currentCursorButton = new ExportOptionButton(panel,
                ExportOptionBuilder.create(
                        "Current Cursor",
                        "Export the current cursor. " + AppInfo.getAppName()
                                + " will export the current page of documents and the remaining documents in the cursor.\n"
                                + "Note that this will exhaust the cursor, meaning you will have to execute the query again if you wish to page through more documents.\n"
                                + "Exporting the current cursor cannot be saved as a task.")
                        .withUpgradeNote((limitedEdition
                                || AppInfo.hasFeature(Feature.EXPORT_CURRENT_CURSOR))
                                ? ""
                                : ByteFormatter
                                .format(UpgradeLinks.forFeature(Feature.EXPORT_CURRENT_CURSOR, "export-wizard")))
                        .build());
        currentCursorButton.onSelect(button ->
        {
            wizard.exportItems = (Collections.singletonList(wizard.sources.currentCursor));
            wizard.allFormatsSupported = true;
            // The cursor choice is saved as CURRENT_QUERY_RESULT, which selectRememberedButton
            // maps back to the cursor button.
            preferences.setProperty(LAST_SOURCE_TYPE_KEY, ExportSourceType.CURRENT_QUERY_RESULT.toString());
            getWizard().getContainer().updateButtons();
        });
        currentCursorButton.setEnabled(wizard.sources.currentCursorAvailable.get());
    }

    private void createCurrentQueryButton(ExportPanel panel)
    {
        // The feature gating the upgrade note depends on the query kind. A FindQueryItem needs
        // EXPORT_FIND_QUERY, and anything else, including null, needs EXPORT_AGGREGATION_QUERY.
        Feature feature =
                wizard.sources.currentQuery instanceof FindQueryItem ? Feature.EXPORT_FIND_QUERY :
                        Feature.EXPORT_AGGREGATION_QUERY;

        currentQueryButton = new ExportOptionButton(panel,
                ExportOptionBuilder.create(
                        "Current Query Result",
                        "Export the current query result.\n"
                                + AppInfo.getAppName() + " will execute the query again " +
                                "before exporting. You can continue working with the query " +
                                "results after the export.")
                        .withUpgradeNote((limitedEdition || AppInfo.hasFeature(feature))? "" :
                                ByteFormatter.format(UpgradeLinks.forFeature(feature, "export-wizard"))).build());
        currentQueryButton.onSelect(button ->
        {
            wizard.exportItems = Collections.singletonList(wizard.sources.currentQuery);
            wizard.allFormatsSupported = true;
            // The query choice is saved as CURRENT_QUERY, the value selectRememberedButton maps to
            // the query button.
            preferences.setProperty(LAST_SOURCE_TYPE_KEY, ExportSourceType.CURRENT_QUERY.toString());
            getWizard().getContainer().updateButtons();
        });
        currentQueryButton.setEnabled(wizard.sources.currentQueryAvailable.get());
    }

    private void createEntireCollectionButton(ExportPanel panel)
    {
        entireCollectionButton = new ExportOptionButton(panel,
                ExportOptionBuilder.create(
                        "Entire Collection/View",
                        "Export the entire collection/view")
                        .withUpgradeNote((limitedEdition || AppInfo.hasFeature(Feature.EXPORT_ENTIRE_COLLECTION))
                                ? "" : ByteFormatter
                                .format(UpgradeLinks.forFeature(Feature.EXPORT_ENTIRE_COLLECTION, "export-wizard"))).build());
        entireCollectionButton.onSelect(button ->
        {
            wizard.exportItems = Collections.singletonList(wizard.sources.entireCollection);
            wizard.allFormatsSupported = true;
            preferences.setProperty(LAST_SOURCE_TYPE_KEY, ExportSourceType.ENTIRE_COLLECTION.toString());
            getWizard().getContainer().updateButtons();
        });
        entireCollectionButton.setEnabled(wizard.sources.entireCollectionAvailable.get());
    }

    /**
     * Picks the button to preselect. A saved type wins when its source is available and its button
     * exists; otherwise the order is current query, current cursor, then selected documents,
     * taking the first that is available. Entire collection is the final fallback, whatever its
     * flag says. Example: with SELECTED_DOCUMENTS saved and ROBO on, the field is null, so the
     * current query is chosen if it is available.
     */
    private ExportOptionButton selectRememberedButton()
    {
        String lastSelectedExportSourceType = preferences.getProperty(LAST_SOURCE_TYPE_KEY, "");
        // An empty value means nothing has been saved yet, so the fallback order applies at once.
        if (!lastSelectedExportSourceType.isEmpty())
        {
            ExportSourceType lastType = ExportSourceType.valueOf(lastSelectedExportSourceType);
            if (lastType.equals(ExportSourceType.ENTIRE_COLLECTION) && wizard.sources.entireCollectionAvailable.get())
            {
                return entireCollectionButton;
            }
            else if (lastType.equals(ExportSourceType.CURRENT_QUERY) && wizard.sources.currentQueryAvailable.get())
            {
                return currentQueryButton;
            }
            else if (lastType.equals(ExportSourceType.CURRENT_QUERY_RESULT) && currentCursorButton != null && wizard.sources.currentCursorAvailable.get())
            {
                return currentCursorButton;
            }
            else if (lastType.equals(ExportSourceType.SELECTED_DOCUMENTS) && selectedDocumentsButton != null && wizard.sources.selectedDocumentsAvailable.get())
            {
                return selectedDocumentsButton;
            }
        }
        if (wizard.sources.currentQueryAvailable.get())
        {
            return currentQueryButton;
        }
        if (currentCursorButton != null && wizard.sources.currentCursorAvailable.get())
        {
            return currentCursorButton;
        }
        if (selectedDocumentsButton != null && wizard.sources.selectedDocumentsAvailable.get())
        {
            return selectedDocumentsButton;
        }
        return entireCollectionButton;
    }

    /**
     * Applies the chosen button as though it were clicked: marks it selected, sets exportItems to
     * its source, with entire collection for any other button, sets allFormatsSupported and
     * refreshes the container, then returns the base class result. Unlike a click, it does not
     * write the preference.
     */
    @Override
    public boolean confirmSource()
    {
        ExportOptionButton button = selectRememberedButton();
        button.setSelected(true);
        button.refreshSelection();

        if (button == currentQueryButton)
        {
            wizard.exportItems = Collections.singletonList(wizard.sources.currentQuery);
        }
        else if (button == currentCursorButton)
        {
            wizard.exportItems = Collections.singletonList(wizard.sources.currentCursor);
        }
        else if (button == selectedDocumentsButton)
        {
            wizard.exportItems = Collections.singletonList(wizard.sources.selectedDocuments);
        }
        else
        {
            wizard.exportItems = Collections.singletonList(wizard.sources.entireCollection);
        }
        wizard.allFormatsSupported = true;

        getWizard().getContainer().updateButtons();
        return super.confirmSource();
    }

    @Override
    public boolean isPageComplete()
    {
        // Complete when exportItems has at least one element and none is null. A chosen source
        // whose item in wizard.sources is null leaves the page incomplete. This check does not
        // require the page to be current.
        return wizard.exportItems != null && !wizard.exportItems.isEmpty()
                && wizard.exportItems.stream().noneMatch(Objects::isNull);
    }

    /**
     * Same upgrade rebuild as the format page: it disposes all children and builds them again only
     * on the change from a limited to an unlimited licence.
     */
    private void rebuildOnUpgrade()
    {
        if (limitedEdition && !AppInfo.getLicense().isLimited())
        {
            Control[] children = parentComposite.getChildren();
            for (Control child : children)
            {
                child.dispose();
            }
            createContent(parentComposite);
            parentComposite.layout(true, true);
        }
    }

    /**
     * Refresh only handles a licence upgrade; button enablement is not read again here.
     */
    @Override
    public void refresh()
    {
        rebuildOnUpgrade();
    }
}
