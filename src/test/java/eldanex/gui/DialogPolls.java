/*
 * Helpers for SWT tests that drive dialogs and wait on the event loop. onDialog queues a display
 * timer before running the action, so a dialog the action opens is found and answered from inside
 * that dialog's own event loop. waitFor runs the same loop until a condition holds. button, press
 * and controls walk the control tree depth first to find and fire widgets. Everything runs on the
 * thread of the default Display.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * The tests' way of answering the dialogs an action opens (a display.timerExec poll, so no dialog
 * is left open) and of running the event loop until a condition holds.
 */
public final class DialogPolls {

    private DialogPolls() {
    }

    /**
     * Runs the action, then answers the first dialog of that title it opens, within 20 seconds;
     * after that, the dialogs open then are closed, so the test fails instead of waiting on them.
     */
    public static void onDialog(String title, Consumer<Shell> answer, Runnable action) {
        Display display = Display.getDefault();
        // Single-element arrays let the timer lambda set results that the method reads afterwards,
        // because captured locals must be effectively final.
        boolean[] answered = new boolean[1];
        List<String> closed = new ArrayList<>();
        long end = System.currentTimeMillis() + 20_000;
        // The poll is kept in an array so the lambda can queue itself again with timerExec, since
        // a lambda cannot name itself.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell shell : display.getShells()) {
                // The main window's shell is skipped and the title must match exactly, so a
                // different open dialog is never passed to answer.
                if (shell != AppWindow.getShell() && !shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
                    answered[0] = true;
                    answer.accept(shell);
                    // Returning here stops the polling, so only the first matching dialog is
                    // answered.
                    return;
                }
            }
            if (System.currentTimeMillis() < end) {
                display.timerExec(50, poll[0]);
                return;
            }
            // Once the deadline has passed, every visible shell except the main one is recorded
            // and closed, which ends any modal loop the action is blocked in.
            for (Shell shell : display.getShells()) {
                if (shell != AppWindow.getShell() && !shell.isDisposed() && shell.isVisible()) {
                    closed.add(shell.getText());
                    shell.close();
                }
            }
        };
        // The timer is queued before action.run() because a modal dialog blocks inside run, and
        // only the event loop that the dialog spins can fire the poll.
        display.timerExec(50, poll[0]);
        action.run();
        // closed is non-empty only if the deadline passed before this point. If the action
        // returned before its dialog appeared, waitFor keeps the loop running so the poll can
        // still answer it.
        assertTrue(closed.isEmpty(), "no dialog \"" + title + "\"; closed instead: " + closed);
        waitFor(() -> answered[0]);
    }

    /** The button of that label (mnemonics aside) under the parent. */
    public static Button button(Composite parent, String label) {
        // Ampersands are stripped, so a label written with a mnemonic such as "&OK" matches "OK".
        // The first match in depth-first order wins.
        return (Button) controls(parent).stream()
                .filter(c -> c instanceof Button && ((Button) c).getText().replace("&", "").equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    /** Presses the dialog's button of that label. */
    public static void press(Shell dialog, String label) {
        // The button's selection listeners are run directly with an empty event, instead of
        // through a real mouse click.
        button(dialog, label).notifyListeners(SWT.Selection, new Event());
    }

    /** Every control under the parent, depth first. */
    public static List<Control> controls(Composite parent) {
        List<Control> controls = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            controls.add(child);
            if (child instanceof Composite) {
                // A composite's descendants are added right after the composite itself, which
                // gives pre-order.
                controls.addAll(controls((Composite) child));
            }
        }
        return controls;
    }

    /**
     * Runs the event loop until the condition holds, then runs what is left in it; fails after 20
     * seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            // readAndDispatch returns false when the queue is empty. Sleeping then avoids a busy
            // spin while work on other threads progresses.
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored rather than swallowed, and the loop goes on.
                    Thread.currentThread().interrupt();
                }
            }
        }
        while (display.readAndDispatch()) {
            // runs what the action left for the event loop (its refresh)
        }
    }
}
