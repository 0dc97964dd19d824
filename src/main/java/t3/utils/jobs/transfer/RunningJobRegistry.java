/*
 * Tracks running jobs by id in a concurrent set so that a second start can be refused, and shows
 * the already-running message on the display thread.
 */
package t3.utils.jobs.transfer;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.DisplayUtils;

/**
 * The jobs running now, so that a job is not started again before its run ends.
 */
public final class RunningJobRegistry {

    private static final RunningJobRegistry INSTANCE = new RunningJobRegistry();

    private final Set<UUID> running = ConcurrentHashMap.newKeySet();

    public static RunningJobRegistry getInstance() {
        return INSTANCE;
    }

    /** Marks the job running; false when it is running already. */
    public boolean tryStart(UUID id) {
        // Set.add is atomic here, so of two threads starting the same id only one gets true. A
        // caller that got true must call finish, or the id stays blocked.
        return running.add(id);
    }

    public void finish(UUID id) {
        running.remove(id);
    }

    /** Tells the user that the job runs already. */
    public void showAlreadyRunning(String title, String message, Supplier<Shell> shell) {
        // The shell supplier is called inside the display task, not on the caller's thread.
        DisplayUtils.runOnDisplay(() -> ErrorDialogs.showError(shell.get(), title, message));
    }
}
