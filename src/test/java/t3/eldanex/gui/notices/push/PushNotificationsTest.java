/*
 * Checks that polled notices appear as notification shells over a window only once, even after the
 * manager's memory of them is cleared as on a restart. For the whole class, user.home is a
 * temporary folder. A notices.json file there feeds a NoticesStandIn server, and its URL goes into
 * the ApiConfig system property that the poll client targets. Each NotificationPollTask.run is
 * followed by shownTitles, which handles queued UI work and then reads label text from the
 * window's child shells. closeNotifications empties the window between phases, so each assertion
 * sees only what the latest poll added.
 */
package t3.eldanex.gui.notices.push;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.notices.NoticesStandIn;
import t3.common.net.http.HttpRequestBuilder;
import t3.eldanex.gui.notices.ApiConfig;

/** Push notices polled from the notices stand-in; ~/.eldanex is a temporary folder. */
class PushNotificationsTest {

    /**
     * Formatted with an id and then a title. Every notice carries the same message, so only the
     * titles tell the shown notices apart.
     */
    private static final String NOTICE = "{\"id\": \"%s\", \"title\": \"%s\", \"message\": \"News\"}";

    /**
     * Static, so JUnit creates the folder once for the class before useTemporaryHome reads it, and
     * deletes it afterwards.
     */
    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        // Kept so restoreHome can put the real value back; later tests in the same JVM would
        // otherwise use a deleted folder.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
        // Cleared because it still holds this run's server URL, which stops answering once the
        // server is closed.
        System.clearProperty(ApiConfig.NOTICES_SERVER_PROPERTY);
    }

    @Test
    void aNewNoticeShowsOnceAndNotAgainAfterARestart() throws IOException {
        Display display = Display.getDefault();
        Shell window = new Shell(display);
        window.open();
        Path file = home.resolve("notices.json");
        Files.writeString(file, "[" + String.format(NOTICE, "6f1c2a3e-0000-4000-8000-000000000001", "Release 2") + "]");
        // Port 0 lets the server pick a free port, which getUrl reports. The server is closed
        // before the finally block disposes the window.
        try (NoticesStandIn standIn = new NoticesStandIn(0, file)) {
            // Set before the first run so the client built below sends its requests to this
            // server.
            System.setProperty(ApiConfig.NOTICES_SERVER_PROPERTY, standIn.getUrl());
            NotificationPollTask poll = new NotificationPollTask(new PushNotificationClient(HttpRequestBuilder.create()));

            poll.run();
            assertEquals(List.of("Release 2"), shownTitles(window));
            // The second poll gets the same notice back. A repeat would add a second shell and a
            // second "Release 2", so the unchanged list shows it was skipped.
            poll.run();
            assertEquals(List.of("Release 2"), shownTitles(window));

            // Closed so the next assertion counts only shells that the third poll opens.
            closeNotifications(window);
            // Dropping the manager's in-memory seen set makes "Survey" alone in the next result
            // show that the first id was remembered outside this field.
            PushNotificationManager.seenNotifications = null;
            // The file now holds the old notice plus a new id, and only the new one should reach
            // the window.
            Files.writeString(file, "[" + String.format(NOTICE, "6f1c2a3e-0000-4000-8000-000000000001", "Release 2") + ", "
                    + String.format(NOTICE, "6f1c2a3e-0000-4000-8000-000000000002", "Survey") + "]");
            poll.run();
            assertEquals(List.of("Survey"), shownTitles(window));
            closeNotifications(window);
        } finally {
            window.dispose();
        }
    }

    /** The titles in the notifications over the window, once the display has handled its events. */
    private static List<String> shownTitles(Shell window) {
        // Returns as soon as the queue is empty and never sleeps, so only work already queued by
        // run() is handled.
        while (window.getDisplay().readAndDispatch()) {
            // shows what the poll handed to the UI thread
        }
        List<String> titles = new ArrayList<>();
        // getShells returns only the shells whose parent is this window, which here are the
        // notifications.
        for (Shell notification : window.getShells()) {
            for (Label label : labels(notification)) {
                // Labels with empty text are skipped so they add no empty entries to the list
                // under comparison.
                if (!label.getText().isEmpty()) {
                    titles.add(label.getText());
                }
            }
        }
        return titles;
    }

    private static void closeNotifications(Shell window) {
        for (Shell notification : window.getShells()) {
            notification.close();
        }
    }

    /**
     * Walks the tree depth-first and collects labels in child order at every level of nested
     * composites.
     */
    private static List<Label> labels(Composite parent) {
        List<Label> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Label label) {
                found.add(label);
            } else if (child instanceof Composite composite) {
                found.addAll(labels(composite));
            }
        }
        return found;
    }
}
