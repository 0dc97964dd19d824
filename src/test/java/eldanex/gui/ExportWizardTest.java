/*
 * Drives the export and import wizards without opening their dialogs. Each WizardDialog is
 * created, pages are shown or controls fired by hand, and performFinish is called directly. For
 * this class user.home is moved to a temporary folder, so whatever the app saves there stays out
 * of the real home. The first test opens the main window with a collection tab on a MongoStandIn
 * server and checks which export item and format the wizard takes. The second checks which export
 * items mongodump accepts, and the third picks CSV on the import wizard's first page and checks
 * the task type the model gets.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.sharing.ui.ExportFeature;
import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.importing.ImportWizardModel;
import t3.utils.export.items.AggregationQueryItem;
import t3.utils.export.items.DocumentListItem;
import t3.utils.export.items.ExportItemUtils;
import t3.utils.export.items.FindQueryItem;
import t3.utils.export.ui.wizard.ExportWizardModel;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.export.wizard.pages.ExportWizardDialog;
import t3.utils.gui.wizard.PlainWizardDialog;

/**
 * The export wizard on a collection tab, its pages driven as the dialog shows them (the dialog is
 * built, never opened): the source page takes the tab's query, and with no licence the format
 * page leaves only mongodump, the one format no licence gates; the import wizard hands on the
 * import chosen.
 */
class ExportWizardTest {

    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void collectionTabExportsItsCollectionWithTheFormatTheLicenceAllows() throws Exception {
        Display display = Display.getDefault();
        // try-with-resources stops the server even if an assertion fails.
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = ConnectionManager.getInstance().connect(info);
            connection.getDatabase("shop").getCollection("items").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
            AppWindow window = new AppWindow(display);
            window.open();
            // The wizard below takes its export item from this tab on shop.items.
            TabFactory.create(window.getActiveCollection(), "shop", "items", connection);

            ExportWizardModel model = new ExportWizardModel();
            // Only the EXPORT feature is granted to the wizard.
            ExportWizardDialog wizard = new ExportWizardDialog(AppWindow.getShell(), model, Set.of(ExportFeature.EXPORT));
            WizardDialog dialog = new PlainWizardDialog(AppWindow.getShell(), wizard);
            dialog.create();
            assertEquals(1, wizard.exportItems.size());
            // The tab's query becomes one FindQueryItem, which is the kind mongodump accepts.
            assertTrue(wizard.exportItems.get(0) instanceof FindQueryItem);
            IWizardPage formats = wizard.getPages()[1];
            // Finishing is refused until the format page has been shown.
            assertFalse(wizard.canFinish());
            // Showing the format page makes the wizard choose mongodump, as the next assertion
            // checks.
            dialog.showPage(formats);
            assertEquals(ExportFormat.MONGODUMP, wizard.exportFormat);
            assertTrue(wizard.canFinish());
            // performFinish copies the wizard's format and items into the model, which the next
            // lines read.
            wizard.performFinish();
            assertEquals(ExportFormat.MONGODUMP, model.getExportFormat());
            assertEquals("items", model.getExportItems().get(0).getCollectionName());
            dialog.close();
            // Closing the wizard's dialog must leave the main shell open; that shell is then
            // closed by hand.
            assertFalse(AppWindow.getShell().isDisposed());
            AppWindow.getShell().close();
        }
    }

    @Test
    void mongodumpTakesOnlyFilterQueriesNotPipelinesOrChosenDocuments() {
        UUID id = UUID.randomUUID();
        // A find with a filter is accepted. A pipeline is refused even when it holds only a
        // $match, and so is a list of picked documents.
        assertTrue(ExportItemUtils.isMongodumpCompatible(List.of(
                new FindQueryItem(id, "shop", "items", "{\"qty\": 1}", null, null, 0, 0, false, null))));
        assertFalse(ExportItemUtils.isMongodumpCompatible(List.of(
                new AggregationQueryItem(id, "shop", "items", List.of(new Document("$match", new Document("qty", 1))), null))));
        assertFalse(ExportItemUtils.isMongodumpCompatible(List.of(
                new DocumentListItem(null, "shop", "items", List.of(new Document("_id", 1))))));
    }

    @Test
    void importWizardHandsOnTheChosenImport() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ImportWizardModel model = new ImportWizardModel();
            ExportWizardDialog wizard = new ExportWizardDialog(shell, model, Set.of(ExportFeature.JSON_IMPORT, ExportFeature.CSV_IMPORT));
            WizardDialog dialog = new PlainWizardDialog(shell, wizard);
            dialog.create();
            // The second child of the first page's control is taken as the CSV choice; the text
            // check on the next line guards that position.
            Button csv = (Button) ((Composite) wizard.getPages()[0].getControl()).getChildren()[1];
            assertEquals("CSV import", csv.getText());
            csv.setSelection(true);
            // setSelection sends no event by itself, so the listener is fired by hand, as a click
            // would do.
            csv.notifyListeners(SWT.Selection, null);
            assertTrue(wizard.canFinish());
            wizard.performFinish();
            assertEquals(ExportFeature.CSV_IMPORT, model.getSettings().getTaskType());
            dialog.close();
        } finally {
            // Disposing in finally keeps a failed check from leaving the shell open for later
            // tests.
            shell.dispose();
        }
    }
}
