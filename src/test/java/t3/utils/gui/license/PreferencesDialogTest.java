/*
 * Checks the Preferences dialog, opened as a LicenseManagerView on a chosen SettingsSection, with
 * user.home moved to a temporary folder. One test changes the two MongoDB tool paths, confirms
 * with OK and opens the dialog again to see the paths read back. The other types into the search
 * field and checks three things: the tree keeps only the page holding the word and its parent, and
 * that page is selected. open lets pending events run, so the pages and search index exist before
 * a test looks at them.
 */
package t3.utils.gui.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.tools.MongoConnectionControls;
import t3.utils.gui.preferences.sections.SettingsSection;

/** The Preferences dialog's MongoDB tools page and search; ~/.eldanex is a temporary folder. */
class PreferencesDialogTest {

    /**
     * Shared by both tests; the tool paths the first test saves are written under this folder, not
     * the real home.
     */
    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        // Kept so restoreHome can give the JVM its real home back for later test classes.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void aChangedToolPathIsThereWhenTheDialogOpensAgain() {
        Shell shell = new Shell(Display.getDefault());
        try {
            LicenseManagerView view = open(shell, SettingsSection.MONGODB_TOOLS);
            // The text fields are looked up inside the MongoConnectionControls only, so the search
            // field is not counted. Index 0 holds the mongosh path and index 1 the dump tool path.
            List<Text> paths = find(find(view.getShell(), MongoConnectionControls.class).get(0), Text.class);
            paths.get(0).setText("/opt/mongosh/bin/mongosh");
            paths.get(1).setText("/opt/tools/mongodump");
            press(view.getShell(), "OK");
            // Pressing OK closes the dialog, after which getShell returns null; the paths must be
            // saved by then for the second open to find them.
            assertTrue(view.getShell() == null);

            view = open(shell, SettingsSection.MONGODB_TOOLS);
            paths = find(find(view.getShell(), MongoConnectionControls.class).get(0), Text.class);
            assertEquals("/opt/mongosh/bin/mongosh", paths.get(0).getText());
            assertEquals("/opt/tools/mongodump", paths.get(1).getText());
            view.close();
        } finally {
            shell.dispose();
        }
    }

    @Test
    void searchKeepsThePageThatShowsTheWordAndItsParents() {
        Shell shell = new Shell(Display.getDefault());
        try {
            LicenseManagerView view = open(shell, SettingsSection.PROFILE_AND_LICENSE);
            Tree tree = find(view.getShell(), Tree.class).get(0);
            // Only the MongoDB tools page mentions this word, so the tree is cut down to that page
            // and the "External tools" item that holds it.
            find(view.getShell(), Text.class).get(0).setText("mongorestore");
            assertEquals(1, tree.getItemCount());
            TreeItem external = tree.getItem(0);
            assertEquals("External tools", external.getText());
            assertEquals(List.of("MongoDB tools"), List.of(external.getItems()).stream().map(TreeItem::getText).toList());
            // The search also moves the selection to the page that matched.
            assertEquals("MongoDB tools", tree.getSelection()[0].getText());
            view.close();
        } finally {
            shell.dispose();
        }
    }

    /** Opens the dialog on a section without blocking, and lets it build its pages. */
    private static LicenseManagerView open(Shell shell, SettingsSection section) {
        LicenseManagerView view = new LicenseManagerView(shell, section);
        view.setBlockOnOpen(false);
        view.open();
        // readAndDispatch returns false once no event is waiting, so the loop ends when the queued
        // building work is done and never sleeps.
        while (shell.getDisplay().readAndDispatch()) {
            // builds the pages and the search index
        }
        return view;
    }

    private static void press(Shell shell, String text) {
        // Selection listeners run at once on this thread, so the OK handling has finished before
        // the next assertion.
        find(shell, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }
}
