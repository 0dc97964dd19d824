/*
 * Base class for the screen-facing analysis runner: subclasses start jobs and answer drill-down
 * queries, while this class owns the map from each listener to its running task. Every access to
 * that map here holds the map's own lock.
 */
package t3.app.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;

import t3.app.AnalysisDelegate;
import t3.app.ContextItem;
import t3.app.stats.BaseStats;
import t3.app.stats.CollectionStats;
import t3.app.stats.FieldStats;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.swt.callbacks.ResultHandler;

/**
 * Runs schema analyses for screens: one running analysis per listener, kept in {@link #tasks}
 * until it ends or is cancelled; drill-down queries go to {@link #queryHandler}.
 */
public abstract class AnalysisBase {

    /** Opens the documents a drill-down query picks from the analysed collection. */
    @FunctionalInterface
    public interface QueryHandler {
        void accept(CollectionStats stats, Document query, ResultHandler resultHandler);
    }

    protected final ConnectionRegistry connRegistry;
    /**
     * At most one entry per listener, as a HashMap key.
     */
    protected final Map<AnalysisListener, Future<?>> tasks = new HashMap<>();
    /**
     * Public and settable; null until a caller assigns a handler.
     */
    public QueryHandler queryHandler;

    protected AnalysisBase(ConnectionRegistry connRegistry) {
        this.connRegistry = connRegistry;
    }

    public abstract void startAnalysis(AnalysisListener target, Shell shell, ContextItem contextItem, String analysisId,
            String name, AnalysisDelegate delegate, int sampleSize, boolean deep);

    public abstract void queryDocuments(CollectionStats statsNode, BaseStats fieldStats, Optional optBaseQuery,
            ResultHandler resultHandler);

    public abstract void queryNode(CollectionStats statsNode, FieldStats fieldStats, ResultHandler resultHandler);

    /** Forgets the listener's analysis. */
    public void unregister(AnalysisListener listener) {
        synchronized (tasks) {
            // Only removes the entry; a task that is still running is not cancelled.
            tasks.remove(listener);
        }
    }

    /** Cancels the listener's running analysis, if any. */
    public void cancel(AnalysisListener listener) {
        Future<?> task;
        synchronized (tasks) {
            // Removing under the lock and cancelling outside it means a second cancel for the same
            // listener finds nothing and does nothing.
            task = tasks.remove(listener);
        }
        if (task != null) {
            // cancel(true) interrupts the task's thread if it is running; a finished task ignores
            // it.
            task.cancel(true);
        }
    }
}
