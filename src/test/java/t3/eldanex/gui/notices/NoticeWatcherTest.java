/*
 * Calls NoticeWatcher.checkMemory twice with sizes in mebibytes, first 80 of 100 and then 95 of
 * 100, dispatching events after each call. It counts the child shells of an open window: none
 * follows the first call and one follows the second. That notice's Label and Link texts must name
 * Memory and the figure 95.
 */
package t3.eldanex.gui.notices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The memory notice shows over the window once memory is short, and not before. */
class NoticeWatcherTest {

    @Test
    void shortMemoryShowsTheMemoryNotice() {
        Display display = Display.getDefault();
        Shell window = new Shell(display);
        window.open();
        try {
            // Shifting left by 20 multiplies by 1048576, so these are 80 MiB and 100 MiB.
            NoticeWatcher.checkMemory(80L << 20, 100L << 20);
            dispatch(display);
            assertEquals(0, window.getShells().length);

            NoticeWatcher.checkMemory(95L << 20, 100L << 20);
            dispatch(display);
            assertEquals(1, window.getShells().length);
            List<String> texts = texts(window.getShells()[0]);
            assertTrue(texts.contains("Memory"));
            assertTrue(texts.stream().anyMatch(t -> t.contains("is running out of available memory (95")), texts::toString);
        } finally {
            // Notifications are closed before the window is disposed.
            for (Shell notification : window.getShells()) {
                notification.close();
            }
            window.dispose();
        }
    }

    private static void dispatch(Display display) {
        // readAndDispatch returns false once the queue is empty, so this runs every event posted
        // so far, including any posted notice, without blocking.
        while (display.readAndDispatch()) {
            // shows what was posted
        }
    }

    private static List<String> texts(Composite parent) {
        // Gathers Label and Link texts depth first through nested composites; other controls are
        // ignored.
        List<String> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Label label) {
                found.add(label.getText());
            } else if (child instanceof Link link) {
                found.add(link.getText());
            } else if (child instanceof Composite composite) {
                found.addAll(texts(composite));
            }
        }
        return found;
    }
}
