/*
 * Static helpers that call AppWindow.refresh, either on each activation of the main shell once
 * register has run, or on demand for a given shell. A disposed shell is skipped entirely, and a
 * shell other than the main one is laid out again first.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Refreshes the main window when what has the focus changes, since its actions work on the
 * focused part.
 */
public final class WindowRefresher {

    private WindowRefresher() {
    }

    /** Refreshes the window each time its shell is activated. */
    public static void register(AppWindow appWindow) {
        AppWindow.getShell().addListener(SWT.Activate, e -> refresh(appWindow));
    }

    public static void refresh(AppWindow appWindow) {
        appWindow.refresh();
    }

    /**
     * Refreshes the window for a part shown in the shell; a shell other than the main window's,
     * such as a detached window, is laid out again too.
     */
    public static void refresh(AppWindow appWindow, Shell shell) {
        if (shell.isDisposed()) {
            return;
        }
        if (shell != AppWindow.getShell()) {
            // With both flags true, cached sizes are flushed and every descendant is laid out, not
            // just the shell's direct children.
            shell.layout(true, true);
        }
        refresh(appWindow);
    }
}
