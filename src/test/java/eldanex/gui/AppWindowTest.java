/*
 * Opens the main window on the default display and checks its layout: a menu bar with items, a
 * toolbar as the shell's first child, and then a SashForm whose two panes are a Composite and a
 * CTabFolder. It then checks that refresh listeners are called only while they are registered, and
 * closes the window. The display is disposed in finally, so a failed assertion still releases it.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

class AppWindowTest {

    @Test
    void opensWithMenuToolbarLeftPanelAndTabAreaThenCloses() {
        Display display = Display.getDefault();
        try {
            AppWindow window = new AppWindow(display);
            window.open();
            // getShell and getInstance are static, so the test compares what they return with the
            // window it has just opened.
            Shell shell = AppWindow.getShell();
            assertSame(window, AppWindow.getInstance());
            assertTrue(window.isOpen());
            assertNotNull(shell.getMenuBar());
            assertTrue(shell.getMenuBar().getItemCount() > 0);

            Control[] children = shell.getChildren();
            // The indices follow the order in which the shell's children were created. If that
            // order changes, the SashForm cast on the next line throws instead of failing an
            // assertion.
            assertTrue(children[0] instanceof ToolBar);
            Control[] panes = ((SashForm) children[1]).getChildren();
            assertTrue(panes[0] instanceof Composite);
            assertTrue(panes[1] instanceof CTabFolder);

            AtomicInteger refreshed = new AtomicInteger();
            Runnable listener = refreshed::incrementAndGet;
            window.addRefreshListener(listener);
            // The first refresh runs with the listener registered and the second runs after it is
            // removed, so a count of exactly 1 shows that the removal took effect.
            window.refreshAll();
            window.removeRefreshListener(listener);
            window.refreshAll();
            assertEquals(1, refreshed.get());

            shell.close();
            // Right after close, and before any events are processed, the window must already
            // report that it is closing and not open. The shell is expected to be disposed only
            // once runEventLoop has returned.
            assertTrue(window.isClosing());
            assertFalse(window.isOpen());
            window.runEventLoop();
            assertTrue(shell.isDisposed());
        } finally {
            display.dispose();
        }
    }
}
