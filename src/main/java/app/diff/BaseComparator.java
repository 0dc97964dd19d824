/*
 * Gives comparators a shared listener list and protected methods that pass each progress event to
 * every listener, in the order they were added. The list is copy-on-write, so listeners may be
 * added or removed from another thread, or from inside a callback, while an event is being
 * delivered. Each delivery sees the list as it was when the delivery began.
 */
package app.diff;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.comparison.ComparisonResult;

/**
 * Keeps a comparator's listeners and tells each of them its progress.
 */
public abstract class BaseComparator implements Comparator2 {
    private final List<ComparisonListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public List getListeners() {
        return listeners;
    }

    @Override
    public void addListener(ComparisonListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ComparisonListener listener) {
        listeners.remove(listener);
    }

    /** Forgets the listeners. */
    @Override
    public void reset() {
        // Drops every listener, so a comparator used again after reset must have its listeners
        // added again.
        listeners.clear();
    }

    protected void onStart() {
        listeners.forEach(ComparisonListener::onStart);
    }

    protected void onProgress(long current, long total) {
        listeners.forEach(listener -> listener.onProgress(current, total));
    }

    protected void onStage(String stage) {
        listeners.forEach(listener -> listener.onStage(stage));
    }

    protected void onCounts(long sourceCount, long targetCount) {
        listeners.forEach(listener -> listener.onCounts(sourceCount, targetCount));
    }

    protected void onComplete(ComparisonResult result, boolean cancelled) {
        listeners.forEach(listener -> listener.onComplete(result, cancelled));
    }
}
