/*
 * A process-wide singleton (INSTANCE, private constructor) that fans each posted
 * NotificationRequest out to every subscriber, always calling them on the display's UI thread.
 * resolveParent is a separate helper that picks the shell a notification is drawn over.
 */
package t3.utils.gui.notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.AppWindow;

/**
 * Carries notification requests to their subscribers on the UI thread: a request posted from
 * another thread is handed over with the display's asyncExec.
 */
public final class NotificationBus {

    public static final NotificationBus INSTANCE = new NotificationBus();

    /**
     * Copy-on-write, so subscribe may run from any thread, even during a dispatch; each forEach
     * walks a snapshot, so a subscriber added mid-dispatch first receives the next request.
     */
    private final List<Consumer<NotificationRequest>> subscribers = new CopyOnWriteArrayList<>();

    private NotificationBus() {
    }

    public void subscribe(Consumer<NotificationRequest> subscriber) {
        subscribers.add(subscriber);
    }

    public void post(NotificationRequest request) {
        Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            subscribers.forEach(s -> s.accept(request));
        } else if (!display.isDisposed()) {
            display.asyncExec(() -> subscribers.forEach(s -> s.accept(request)));
        }
    }

    /**
     * The shell a notification shows over: the one asked for while it is open, else the main
     * window, else the active shell, else the display's first shell.
     */
    public Shell resolveParent(Shell shell) {
        if (shell != null && !shell.isDisposed()) {
            return shell;
        }
        Shell main = AppWindow.getShell();
        if (main != null && !main.isDisposed()) {
            return main;
        }
        Display display = Display.getDefault();
        Shell active = display.getActiveShell();
        return active != null || display.getShells().length == 0 ? active : display.getShells()[0];
    }
}
