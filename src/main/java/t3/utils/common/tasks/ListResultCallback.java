/*
 * Pairs a list result with a timestamp set beforehand; setTimestamp must be called before
 * setResult, or the date handed on is null.
 */
package t3.utils.common.tasks;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Hands a background task's list, with the time it was taken, or the failure that stopped it, to
 * the consumers given.
 */
public class ListResultCallback extends ResultCallback<List<String>> {
    private final BiConsumer<List<String>, Date> success;
    private Date timestamp;

    public ListResultCallback(BiConsumer<List<String>, Date> success, Consumer<? super Throwable> failure) {
        // The base result consumer is null and is never used, because setResult below goes
        // straight to success.
        super(null, failure);
        this.success = success;
    }

    /** The time the list was taken, handed on with the result. */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setResult(List<String> list) {
        success.accept(list, timestamp);
    }
}
