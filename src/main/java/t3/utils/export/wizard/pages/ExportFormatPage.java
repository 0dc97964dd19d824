/*
 * Wizard page that lists one option button per ExportFormat value and writes the user's pick into
 * the shared ExportWizard's exportFormat field, which isPageComplete reads. createContent builds
 * the buttons, preselects the remembered format or a fallback, and files each button by format in
 * formatButtons. updateButtons later enables or disables those buttons from allFormatsSupported,
 * licensed features and whether the export items suit mongodump, and moves the selection to the
 * first enabled format when the current one is disabled. Each pick is saved to the "ExportWizard"
 * preference store. On a limited licence an upgrade banner is shown, and the page rebuilds itself
 * once the licence stops being limited.
 */
package t3.utils.export.wizard.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.AppInfo;
import t3.utils.ByteFormatter;
import t3.utils.Feature;
import t3.utils.prefs.PreferenceManager;
import t3.utils.prefs.PreferenceStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.export.wizard.pages.ExportWizardDialog;
import t3.utils.export.dialogs.wizard.ExportWizard;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.export.dialogs.wizard.widgets.ExportOptionBuilder;
import t3.utils.export.dialogs.wizard.widgets.ExportOptionButton;
import t3.utils.export.dialogs.wizard.widgets.ExportPanel;
import t3.utils.export.items.CollectionExportItem;
import t3.utils.export.items.ConnectionExportItem;
import t3.utils.export.items.DatabaseExportItem;
import t3.utils.export.items.ExportItemUtils;
import t3.utils.export.items.FindQueryItem;
import t3.utils.export.upgrade.UpgradeBanner;
import t3.utils.gui.UpgradeLinks;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * Page for selecting the type of file format for the export
 */
public class ExportFormatPage extends BaseWizardPage
{
    private ExportWizard wizard;
    /**
     * Holds the button for each ExportFormat. createContent clears and refills it, so after a
     * rebuild it holds only the new buttons; updateButtons and setFormatEnabled look buttons up
     * here.
     */
    private Map formatButtons = new HashMap();
    private final PreferenceStore preferences;
    /**
     * Preference key under which selectFormat stores the chosen format's toString on every
     * selection.
     */
    private static final String LAST_SELECTED_FORMAT = "lastSelectedExportFormat";
    private Composite parentComposite;
    /**
     * Licence state captured at the last build; rebuildOnUpgrade compares it with the current
     * licence to detect an upgrade.
     */
    private boolean limitedEdition;

    public ExportFormatPage(ExportWizard wizard)
    {
        super("export_format_page");
        setTitle("Select the export format");
        setDescription("");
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
            new UpgradeBanner(panel, "enjoy more export formats", this::rebuildOnUpgrade);
        }

        ExportOptionButton button;

        formatButtons.clear();
        boolean formatChosen = false;

        // A null remembered format counts as good, so then no button is preselected and the format
        // stays unset until a click. When this is false, the first format in enum order whose
        // feature is held gets selected.
        boolean rememberedFormatGood = wizard.exportFormat  == null
                || wizard.exportFormat.getAppFeature() == null
                || AppInfo.hasFeature(wizard.exportFormat.getAppFeature());

        for (ExportFormat format : ExportFormat.values())
        {
            // tt is the upgrade note. It stays empty for licensed formats, and for every format on
            // a limited licence, where the banner is shown instead.
            String tt = "";

            boolean isGoodFormat =
                    format.getAppFeature() == null
                            || AppInfo.hasFeature(format.getAppFeature());

            if (!limitedEdition && !isGoodFormat)
            {
                tt = ByteFormatter
                        .format(UpgradeLinks.forFeature(format.getAppFeature(), "export-wizard"));
            }

            button  = new ExportOptionButton(panel,
                    ExportOptionBuilder.create(
                            format.getDescriptionTitle(),
                            format.getDescriptionExtra())
                            .withUpgradeNote(tt).build());

            // A format whose feature is not held gets no select handler, so clicking its button
            // never changes wizard.exportFormat.
            if (isGoodFormat)
            {
                button.onSelect(action -> selectFormat(format));
            }

            // pick the remembered format, or the first one if the remembered format is not available
            if ((format.equals(wizard.exportFormat) && isGoodFormat)
                    || (!formatChosen && !rememberedFormatGood && isGoodFormat))
            {
                // formatChosen stops the fallback branch after its first match, so at most one
                // button is picked that way per build. The picked button is also passed to
                // selectFormat, which rewrites the preference and refreshes the container.
                formatChosen = true;
                button.setSelected(true);
                button.refreshSelection();
                selectFormat(format);
            }
            formatButtons.put(format, button);
        }

        setControl(composite);
    }

    /**
     * Stores the choice in the shared wizard, persists it, then refreshes the container's
     * navigation buttons so isPageComplete is checked again with the new value.
     */
    private void selectFormat(ExportFormat format)
    {
        wizard.exportFormat = format;
        preferences.setProperty(LAST_SELECTED_FORMAT, format.toString());
        getWizard().getContainer().updateButtons();
    }

    /**
     * Acts only on the change from a limited to an unlimited licence. Every child of the page
     * composite, header included, is disposed, createContent builds everything again without the
     * banner, and layout(true, true) recomputes the whole subtree. If the licence was unlimited at
     * build time or is still limited, nothing happens.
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
     * Enables each button from the wizard state, then repairs the selection. If the current format
     * has no button or its button is disabled, exportFormat is cleared and the first format in
     * enum order that is both licensed and enabled is selected, leaving exportFormat null when
     * none qualifies. Otherwise the current button is just marked selected again.
     */
    public void updateButtons()
    {
        if (wizard.allFormatsSupported)
        {
            enableFullEditionFormats();
        }
        else
        {
            enableTrialFormats();
        }

        ExportOptionButton currentButton = ((ExportOptionButton) formatButtons.get(wizard.exportFormat));
        if (currentButton == null || !currentButton.isEnabled())
        {
            wizard.exportFormat = null;
            if (currentButton != null) currentButton.setSelected(false);
            for (ExportFormat format : ExportFormat.values())
            {
                boolean isGoodFormat = format.getAppFeature() == null || AppInfo.hasFeature(format.getAppFeature());
                if (isGoodFormat && ((ExportOptionButton) formatButtons.get(format)).isEnabled())
                {
                    ((ExportOptionButton) formatButtons.get(format)).setSelected(true);
                    ((ExportOptionButton) formatButtons.get(format)).refreshSelection();
                    wizard.exportFormat = format;
                    break;
                }
            }
            // The container is refreshed only on the repair path, where exportFormat may have
            // changed or become null.
            getWizard().getContainer().updateButtons();
        }
        else
        {
            currentButton.setSelected(true);
            currentButton.refreshSelection();
        }
    }

    /**
     * The null check lets this be called for a format that has no button yet.
     */
    private void setFormatEnabled(ExportFormat format, boolean enabled)
    {
        if (formatButtons.get(format) != null)
        {
            ((ExportOptionButton) formatButtons.get(format)).setEnabled(enabled);
        }
    }

    /**
     * Used when allFormatsSupported is true: each format follows its licensed feature, and
     * mongodump follows isMongodumpAvailable.
     */
    private void enableFullEditionFormats()
    {
        setFormatEnabled(ExportFormat.JSON, AppInfo.hasFeature(Feature.EXPORT_TO_JSON));
        setFormatEnabled(ExportFormat.MONGODUMP, isMongodumpAvailable());
        setFormatEnabled(ExportFormat.CSV, AppInfo.hasFeature(Feature.EXPORT_TO_CSV));
        setFormatEnabled(ExportFormat.EXCEL, AppInfo.hasFeature(Feature.EXPORT_TO_EXCEL));
        setFormatEnabled(ExportFormat.SQL,AppInfo.hasFeature(Feature.SQL_EXPORT));
        setFormatEnabled(ExportFormat.COLLECTION, AppInfo.hasFeature(Feature.EXPORT_TO_ANOTHER_COLLECTION));
    }

    /**
     * Used when the items do not support all formats: only JSON and mongodump can be on, and CSV,
     * Excel, SQL and collection export are switched off whatever the licence.
     */
    private void enableTrialFormats()
    {
        setFormatEnabled(ExportFormat.JSON, AppInfo.hasFeature(Feature.EXPORT_TO_JSON));
        setFormatEnabled(ExportFormat.MONGODUMP, isMongodumpAvailable());
        setFormatEnabled(ExportFormat.CSV, false);
        setFormatEnabled(ExportFormat.EXCEL, false);
        setFormatEnabled(ExportFormat.SQL, false);
        setFormatEnabled(ExportFormat.COLLECTION, false);
    }

    @Override
    public boolean isPageComplete()
    {
        // The page counts as complete only while it is showing, even if a format remains set from
        // an earlier visit.
        return isCurrentPage() && wizard.exportFormat != null;
    }

    /**
     * Order matters: a possible rebuild recreates the buttons before updateButtons enables them
     * and fixes the selection, and the description is rebuilt last.
     */
    @Override
    public void refresh()
    {
        rebuildOnUpgrade();
        updateButtons();
        updateDescription();
    }

    public void updateDescription()
    {
        // The format description comes from the wizard cast to ExportWizardDialog. setDescription
        // keeps the plain text so that getDescription matches the styled version.
        StyledString descriptor = ((ExportWizardDialog)getWizard()).buildFormatDescription();
        setDescription(descriptor.toString());
        super.setStyledDescription(descriptor);
    }

    /**
     * Mongodump is offered only when every export item's exact class is one of the four listed,
     * with subclasses rejected because getClass is compared, and ExportItemUtils accepts the whole
     * list. An empty item list passes the first test, since allMatch is true on an empty stream.
     */
    private boolean isMongodumpAvailable()
    {
        List<Class<?>> supportedTypes = new ArrayList<>(Arrays.asList(
                CollectionExportItem.class,
                DatabaseExportItem.class,
                ConnectionExportItem.class,
                FindQueryItem.class));

        return wizard.exportItems.stream()
                .allMatch(it -> supportedTypes.contains(it.getClass()) )
                && ExportItemUtils.isMongodumpCompatible(wizard.exportItems);
    }
}
