/*
 * Turns the Connect shortcut off on the Keymap page and saves. The test checks that a
 * ShortcutTable built earlier no longer binds its key, and that a new page reads the shortcut back
 * as off. A second test shows the main window's menu accelerator, menu text and tool tip losing
 * the key when it is off and getting it back when it is turned on again. After each test the
 * disabled set in Preferences is emptied, so a shortcut left off cannot carry over.
 */
package t3.utils.gui.preferences.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.AppWindow;
import t3.utils.keymap.ShortcutEntry;
import t3.utils.prefs.Preferences;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.shortcut.ShortcutTable;

/** A shortcut turned off on the Keymap page runs nothing once saved, and stays off when the page is built again. */
class KeymapPanelTest {

    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void turnAllShortcutsOn() {
        // Runs even after a failed assertion, so a shortcut left off by one test cannot break the
        // other.
        Preferences.getInstance().setDisabledShortcuts(Set.of());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void aShortcutTurnedOffMatchesNoKey() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ShortcutTable table = new ShortcutTable();
            // Registering an action for the command gives the table a binding for it; with nothing
            // disabled, Connect answers to MOD1+N.
            table.whenCommand(ShortcutCommand.MAIN_MENU_FILE_CONNECT).execute(() -> { });
            assertTrue(table.hasBinding('N', SWT.MOD1));

            KeymapPanel page = new KeymapPanel(shell);
            page.load();
            ShortcutEntry connect = new ShortcutEntry(ShortcutCommand.MAIN_MENU_FILE_CONNECT);
            // One toggle turns the enabled shortcut off; the second test shows that a further
            // toggle turns it back on.
            page.shortcutManager.toggleShortcut(connect);
            page.saveSettings();
            // The table was built before the change and still follows it once the page is saved.
            assertFalse(table.hasBinding('N', SWT.MOD1));

            KeymapPanel again = new KeymapPanel(shell);
            again.load();
            // A fresh page loads the saved state, so the change outlived the first page.
            assertFalse(again.shortcutManager.isEnabled(connect));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void theMainWindowsConnectKeyFollowsTheKeymapOnceApplied() {
        AppWindow window = new AppWindow(Display.getDefault());
        window.open();
        Shell shell = AppWindow.getShell();
        try {
            // The first item of the first menu in the menu bar is Connect, as its text below
            // shows.
            MenuItem connect = shell.getMenuBar().getItem(0).getMenu().getItem(0);
            assertEquals(SWT.MOD1 | 'N', connect.getAccelerator());
            KeymapPanel page = new KeymapPanel(shell);
            page.load();
            ShortcutEntry entry = new ShortcutEntry(ShortcutCommand.MAIN_MENU_FILE_CONNECT);
            page.shortcutManager.toggleShortcut(entry);
            page.saveSettings();
            // With the shortcut off, the accelerator is 0. The menu text keeps the tab but loses
            // the key name, and the tool tip loses its bracketed key.
            assertEquals(0, connect.getAccelerator());
            ToolItem tool = ((ToolBar) shell.getChildren()[0]).getItem(0);
            assertEquals(List.of("&Connect...\t", "Open the connection manager"), List.of(connect.getText(), tool.getToolTipText()));
            page.shortcutManager.toggleShortcut(entry);
            page.saveSettings();
            assertEquals(SWT.MOD1 | 'N', connect.getAccelerator());
            assertEquals(List.of("&Connect...\tCtrl+N", "Open the connection manager (Ctrl+N)"), List.of(connect.getText(), tool.getToolTipText()));
        } finally {
            // The shell is closed before runEventLoop, so the loop is entered with the window
            // already closing and the test can end.
            shell.close();
            window.runEventLoop();
        }
    }
}
