/*
 * Drives two modal sharing dialogs without a user. Before each blocking open(), answer schedules a
 * polling timer on the SWT display. The timer runs inside the dialog's own event loop, finds the
 * dialog's shell once it is visible and acts on it. The first test checks that the chosen
 * credentials option is written to every connection. The second checks that OK does not close the
 * dialog while the validator returns false. The team sharing property is set for the whole class
 * and cleared afterwards, and the one shared shell is every dialog's parent.
 */
package app.sharing;

import static eldanex.gui.DialogPolls.button;
import static eldanex.gui.DialogPolls.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.sharing.model.ShareConnectionsDialog;
import app.sharing.ui.ShareDialog;
import app.sharing.ui.ShareDialogBuilder;
import t3.sharing.dialogs.credentials.CopyOption;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ProxySource;

/** The sharing dialogs, answered by timer polls: the credentials choice and the share dialog's OK. */
class SharingDialogsTest {

    private static Display display;
    private static Shell shell;

    @BeforeAll
    static void open() {
        // Set before any dialog is built, so the sharing code sees the feature switched on in
        // every test; close clears it again.
        System.setProperty("eldanex.feature.team_sharing", "true");
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterAll
    static void close() {
        shell.dispose();
        System.clearProperty("eldanex.feature.team_sharing");
    }

    @Test
    void theChosenCredentialsOptionReachesEveryConnection() {
        List<ProxySource> connections = List.of(connection("alpha", "ada"), connection("beta", "bob"));
        ShareConnectionsDialog dialog = new ShareConnectionsDialog(shell, connections);
        // Must be scheduled before open(), because open() blocks until the dialog closes; the poll
        // then runs from the dialog's own event loop.
        answer(dialog::getShell, d -> {
            button(d, CopyOption.DO_NOT_COPY.getConnectionDisplayString()).setSelection(false);
            button(d, CopyOption.COPY_USERNAME.getConnectionDisplayString()).setSelection(true);
            press(d, "OK");
        });
        // open() returns only after the poll has answered and the dialog has closed, and Window.OK
        // shows the OK press was accepted.
        assertEquals(Window.OK, dialog.open());
        // Every connection carries the chosen option, not just the first one.
        connections.forEach(c -> assertEquals(CopyOption.COPY_USERNAME, c.getCopyOption()));
    }

    @Test
    void theShareDialogClosesOnOkOnlyOnceValid() {
        AtomicBoolean valid = new AtomicBoolean();
        // A one-element array, because the lambda may only capture effectively final locals. It
        // records whether the first OK, pressed while the validator was false, left the dialog
        // open.
        boolean[] stayedOpen = new boolean[1];
        ShareDialog dialog = new ShareDialog(new ShareDialogBuilder().setShell(shell).setMessage("Share it?")
                .setValidator(valid::get).build());
        answer(dialog::getShell, d -> {
            press(d, "OK");
            stayedOpen[0] = !d.isDisposed();
            valid.set(true);
            press(d, "OK");
        });
        assertEquals(Window.OK, dialog.open());
        assertTrue(stayedOpen[0]);
    }

    private static ConnectionInfo connection(String name, String user) {
        ConnectionInfo info = new ConnectionInfo();
        info.setName(name);
        info.setUsername(user);
        return info;
    }

    /** Answers the dialog once it shows, polling for 20 seconds at most, and then closes it if still open. */
    private static void answer(Supplier<Shell> dialog, Consumer<Shell> answer) {
        // The deadline bounds the polls: 20 000 ms at 50 ms per poll allows roughly 400 tries
        // before the poll stops rescheduling itself.
        long end = System.currentTimeMillis() + 20_000;
        // The poll reschedules itself, and a lambda cannot name itself, so it reaches itself
        // through this one-element array.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            Shell d = dialog.get();
            if (d != null && !d.isDisposed() && d.isVisible()) {
                answer.accept(d);
                // Closing a dialog the answer left open lets the test's open() call return instead
                // of waiting.
                if (!d.isDisposed()) {
                    d.close();
                }
            } else if (System.currentTimeMillis() < end) {
                display.timerExec(50, poll[0]);
            }
        };
        display.timerExec(50, poll[0]);
    }
}
