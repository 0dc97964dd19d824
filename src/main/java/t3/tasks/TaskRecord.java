package t3.tasks;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;

/**
 * A task the program started (an export, an import, a migration, a masking or a script job), as
 * the Tasks tab lists it: its kind, its name, its state and what it told at its end. It can be run
 * again and removed from the list; the list lives as long as the program.
 */
public final class TaskRecord {

    /** Where a task stands. */
    public enum State {
        RUNNING, DONE, FAILED, CANCELLED
    }

    /**
     * A run of a task: it answers what it did, or throws when it failed (a CancellationException
     * when it was cancelled).
     */
    public interface Job extends Callable<String> {

        /** How far the run is, e.g. "120/1000"; "" when it tells nothing. */
        default String progress() {
            return "";
        }

        /** Asks the run to stop; a run that cannot stop goes on. */
        default void cancel() {
        }

        /** A run that calls the callable, tells the progress the supplier gives and stops by the canceller. */
        static Job of(Callable<String> run, Supplier<String> progress, Runnable cancel) {
            return new Job() {
                @Override
                public String call() throws Exception {
                    return run.call();
                }

                @Override
                public String progress() {
                    return progress.get();
                }

                @Override
                public void cancel() {
                    cancel.run();
                }
            };
        }
    }

    private static final List<TaskRecord> TASKS = new CopyOnWriteArrayList<>();
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    private final String kind;
    private final String name;
    private final Callable<Job> start;
    private volatile State state = State.RUNNING;
    private volatile String message = "";
    private volatile Job job;
    private volatile boolean cancelRequested;
    private volatile Path logFile;
    private boolean started;

    private TaskRecord(String kind, String name, Callable<Job> start) {
        this.kind = kind;
        this.name = name;
        this.start = start;
    }

    /**
     * Lists a task and runs it in a thread of its own.
     *
     * @param start makes a new run of the task each time it runs
     */
    public static TaskRecord start(String kind, String name, Callable<Job> start) {
        TaskRecord task = new TaskRecord(kind, name, start);
        TASKS.add(task);
        task.run();
        return task;
    }

    /** The listed tasks, oldest first. */
    public static List<TaskRecord> all() {
        return List.copyOf(TASKS);
    }

    /** Told on any thread whenever a task is listed, removed, or changes its state. */
    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    /** Runs the task again, unless it is running. */
    public void run() {
        synchronized (this) {
            if (started && state == State.RUNNING) {
                return;
            }
            started = true;
            state = State.RUNNING;
            message = "";
            job = null;
            cancelRequested = false;
        }
        changed();
        new NamedThread(() -> {
            try {
                Job made = start.call();
                job = made;
                if (cancelRequested) {
                    made.cancel();
                }
                message = made.call();
                state = State.DONE;
            } catch (CancellationException e) {
                message = String.valueOf(e.getMessage());
                state = State.CANCELLED;
            } catch (Exception e) {
                Logger.error(e, "Task {} failed", name);
                message = String.valueOf(e.getMessage());
                state = State.FAILED;
            }
            changed();
        }, "task " + name).start();
    }

    /** Asks the running task to stop, when it can be stopped; also when its run is not made yet. */
    public void cancel() {
        cancelRequested = true;
        Job running = job;
        if (running != null) {
            running.cancel();
        }
    }

    /** Takes the task off the list; a running task goes on to its end. */
    public void remove() {
        TASKS.remove(this);
        changed();
    }

    /** The progress of the task's last run, or "" when it tells none. */
    public String getProgress() {
        Job running = job;
        return running == null ? "" : running.progress();
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    /** The file the task writes its log to; null when it keeps none. */
    public Path getLogFile() {
        return logFile;
    }

    public void setLogFile(Path logFile) {
        this.logFile = logFile;
    }

    private static void changed() {
        LISTENERS.forEach(Runnable::run);
    }
}
