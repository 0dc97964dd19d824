/*
 * Drives the License Manager dialog through SWT on the test thread, with user.home redirected to
 * an empty temporary folder and the activation server property pointed at a local
 * LicenseServerStandIn. After the view opens without blocking and the event loop is drained, the
 * test checks the no-licence label. It then presses Details and Activate while a self-rescheduling
 * timer answers or records each dialog opened over the view. Finally it types into the search
 * field to filter the page tree. Controls are found by a recursive walk of the widget tree, and
 * buttons by their exact text.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.license.LicenseServerStandIn;
import t3.common.license.activation.AccountClient;

/** The License Manager on this machine's licence sources with nothing stored; ~/.eldanex is a temporary folder. */
class LicenseManagerViewTest {

    /**
     * Static so that it already exists when the BeforeAll method runs; it is shared by the whole
     * class.
     */
    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        // Saved so that AfterAll can put the real home back for later test classes in the same
        // JVM.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
        // Also clears the server property that the test sets, so the local server's address does
        // not carry over into other tests.
        System.clearProperty(AccountClient.SERVER_PROPERTY);
    }

    @Test
    void showsTheFreeLicenceItsDetailsAndTheServersRefusalOfAnActivation() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        // The server closes at the end of the try, after the view has been closed; the parent
        // shell is disposed in finally whatever the outcome.
        try (LicenseServerStandIn standIn = new LicenseServerStandIn(0)) {
            // Set before the view is created so that its activation requests go to the local
            // server.
            System.setProperty(AccountClient.SERVER_PROPERTY, standIn.getUrl());
            LicenseManagerView view = new LicenseManagerView(shell);
            // With blocking on, open would run its own event loop and not return until the dialog
            // closed.
            view.setBlockOnOpen(false);
            view.open();
            while (display.readAndDispatch()) {
                // builds the pages, so that none is left to build after the dialog is closed
            }
            assertTrue(find(view.getShell(), Label.class).stream().anyMatch(l -> l.getText().equals("No license")));

            // The polling timer is scheduled before the presses so that a dialog opened by a press
            // is handled even while that press has not yet returned; the list fills as dialogs are
            // seen.
            List<String> dialogs = answerDialogs(display, view.getShell());
            press(view.getShell(), "Details...");
            press(view.getShell(), "Activate...");
            // Expected order: Details is noted with its title and text. Activate's own dialog is
            // answered and confirmed, and the server's refusal then appears as a second dialog
            // titled Activate, carrying the refusal constant, status 403 and the server's reason.
            assertEquals(List.of("License Details: Free use", "Activate: " + AccountClient.ACTIVATION_REFUSED
                    + " (HTTP 403): " + LicenseServerStandIn.REFUSAL), dialogs);

            // The first Text and the first Tree in the walk's depth-first order are taken as the
            // search field and the page tree.
            Text search = find(view.getShell(), Text.class).get(0);
            Tree tree = find(view.getShell(), Tree.class).get(0);
            search.setText("zzz");
            // A filter that matches no page leaves the tree with no items at all.
            assertEquals(0, tree.getItemCount());
            search.setText("licen");
            assertEquals("Profile and license", tree.getItem(0).getText());
            view.close();
        } finally {
            shell.dispose();
        }
    }

    private static void press(Shell shell, String text) {
        // Takes the first button whose text matches exactly, in the walk's order; if none matches,
        // orElseThrow throws NoSuchElementException. Firing the Selection listeners directly runs
        // the handler synchronously without a real mouse event.
        find(shell, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Answers each dialog over the view as it opens, for 20 seconds at most: the activation dialog
     * gets an e-mail and password and OK, any other is noted as its title and text, and closed.
     */
    private static List<String> answerDialogs(Display display, Shell view) {
        List<String> seen = new ArrayList<>();
        // Deadline after which the poll stops rescheduling itself.
        long end = System.currentTimeMillis() + 20_000;
        // A one-element array lets the lambda schedule itself again, since a lambda cannot refer
        // to the variable it is being assigned to.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell dialog : display.getShells()) {
                // Only visible shells whose parent is the view are handled, so the view itself and
                // unrelated shells are skipped.
                if (dialog.getParent() != view || !dialog.isVisible()) {
                    continue;
                }
                List<Text> fields = find(dialog, Text.class);
                // The activation dialog is recognised by having exactly two text fields, the
                // second with the PASSWORD style bit set.
                if (fields.size() == 2 && (fields.get(1).getStyle() & SWT.PASSWORD) != 0) {
                    fields.get(0).setText("ada@example.com");
                    fields.get(1).setText("secret");
                    press(dialog, "OK");
                } else {
                    List<String> texts = new ArrayList<>();
                    // Empty labels are dropped and field contents follow the labels. For example,
                    // a dialog titled License Details with one label Free use is noted as 'License
                    // Details: Free use'.
                    find(dialog, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty()).forEach(texts::add);
                    fields.stream().map(Text::getText).forEach(texts::add);
                    seen.add(dialog.getText() + ": " + String.join(" ", texts));
                    dialog.close();
                }
            }
            // Runs again every 50 ms until the deadline passes or the view is disposed; otherwise
            // the chain ends.
            if (System.currentTimeMillis() < end && !view.isDisposed()) {
                display.timerExec(50, poll[0]);
            }
        };
        display.timerExec(50, poll[0]);
        // Returned at once and filled later by the timer on the UI thread, so it holds the dialogs
        // only after the presses have returned.
        return seen;
    }

    /**
     * Pre-order depth-first walk: a control is added before its descendants, and a Composite that
     * matches the type is both added and searched.
     */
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
