/*
 * Adapts a count result to a plain done action: the count is logged and then dropped, and failures
 * go straight to the consumer given.
 */
package t3.utils.common.tasks;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Tells that a background task has completed, or hands on the failure that stopped it.
 */
public class CompletionCallback extends ResultCallback<Long> {

    public CompletionCallback(Runnable done, Consumer<? super Throwable> failure) {
        super(count -> done.run(), failure);
    }

    /** Completes the task that handled count items. */
    public void complete(long count) {
        Logger.debug("Task completed: {0} item(s)", count);
        setResult(count);
    }
}
