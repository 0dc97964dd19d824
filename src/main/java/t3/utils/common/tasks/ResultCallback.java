/*
 * Holds the two consumers a task reports to. Each setter calls its consumer at once without
 * checking whether the other was already called, so a task that reports twice reaches both.
 */
package t3.utils.common.tasks;

import java.util.function.Consumer;

/**
 * Hands a background task's result, or the failure that stopped it, to the consumers given. Both
 * run on the task's thread.
 */
public class ResultCallback<T> {
    private final Consumer<? super T> result;
    private final Consumer<? super Throwable> failure;

    public ResultCallback(Consumer<? super T> result, Consumer<? super Throwable> failure) {
        this.result = result;
        this.failure = failure;
    }

    public void setResult(T value) {
        result.accept(value);
    }

    public void setFailure(Throwable error) {
        failure.accept(error);
    }
}
