/*
 * Shows two toasts over one window with the duration property set to 300 ms. It checks that the
 * second toast updates the first rather than adding a child shell or another resize listener. It
 * then pumps events until the toast shell is gone or 5 s have passed.
 */
package t3.utils.gui.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** A toast over a window is updated rather than doubled, and closes by itself once its duration is over. */
class ToastDialogTest {

    @Test
    void aToastClosesByItselfAfterTheSetDuration() {
        Display display = Display.getDefault();
        Shell window = new Shell(display);
        window.open();
        // Set before the first toast so it takes the short duration; cleared in finally so other
        // tests get the normal one.
        System.setProperty("eldanex.toastDurationMillis", "300");
        try {
            NotificationManager.INSTANCE.showToast(window, NotificationLevel.INFO, "Saved");
            NotificationManager.INSTANCE.showToast(window, NotificationLevel.INFO, "Saved again");
            assertEquals(1, window.getShells().length);
            assertEquals(1, window.getListeners(SWT.Resize).length);
            long end = System.currentTimeMillis() + 5000;
            while (window.getShells().length > 0 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    // An idle display sleeps until an event arrives; this no-op timer wakes it
                    // within 20 ms so the loop can check the deadline again.
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            assertEquals(0, window.getShells().length);
        } finally {
            System.clearProperty("eldanex.toastDurationMillis");
            window.dispose();
        }
    }
}
