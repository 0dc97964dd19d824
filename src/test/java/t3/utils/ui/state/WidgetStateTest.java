/*
 * Builds a panel whose text, combo, check box and editor are each bound to a widget state under a
 * fixed key. It sets their values, closes the window, then opens a new window and a new panel with
 * the same keys. The test expects the earlier values back.
 */
package t3.utils.ui.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.AppWindow;
import t3.utils.editor.EditorLang;
import t3.utils.editor.widgets.ViewerSettings;

/** A panel's text, combo, check box and editor come back as they were after a restart; ~/.eldanex is a temporary folder. */
class WidgetStateTest {

    /**
     * Static, so JUnit makes the folder once for the class and both windows in the test use the
     * same home.
     */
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
    void aPanelsWidgetsComeBackWithTheSession() {
        Display display = Display.getDefault();
        new AppWindow(display).open();
        Panel panel = new Panel(AppWindow.getShell());
        panel.text.setText("status: 'A'");
        panel.combo.select(2);
        // In SWT, select and setSelection called from code send no Selection event. The event is
        // fired by hand so listeners see the change, as they would after a click.
        panel.combo.notifyListeners(SWT.Selection, new Event());
        panel.checkbox.setSelection(true);
        panel.checkbox.notifyListeners(SWT.Selection, new Event());
        panel.editor.setText("db.orders.find()");
        // The second window is opened only after this shell is closed; the values are expected to
        // survive that close.
        AppWindow.getShell().close();

        new AppWindow(display).open();
        try {
            Panel again = new Panel(AppWindow.getShell());
            assertEquals("status: 'A'", again.text.getText());
            // Index 2 of Table, JSON, Tree is Tree.
            assertEquals("Tree", again.combo.getText());
            assertTrue(again.checkbox.getSelection());
            assertEquals("db.orders.find()", again.editor.getText());
        } finally {
            AppWindow.getShell().close();
        }
    }

    /** A panel whose widgets keep their state under fixed names. */
    private static final class Panel {

        final Text text;
        final Combo combo;
        final Button checkbox;
        final ViewerSettings editor;

        /**
         * Both Panel instances use the same keys, which is how the second one finds the first
         * one's values.
         */
        Panel(Composite parent) {
            text = new Text(parent, SWT.BORDER);
            TextWidgetState.getOrCreate(text, "panel.filter");
            combo = new Combo(parent, SWT.READ_ONLY);
            combo.setItems("Table", "JSON", "Tree");
            ComboWidgetState.getOrCreate(combo, "panel.view");
            checkbox = new Button(parent, SWT.CHECK);
            CheckboxWidgetState.getOrCreate(checkbox, "panel.autoRun");
            editor = new ViewerSettings(parent, SWT.BORDER, EditorLang.values()[0], 3);
            EditorWidgetState.getOrCreate(editor, "panel.script");
        }
    }
}
