/*
 * Records one write with three fixed parts and three optional ones. The optional parts are set
 * afterwards by the with methods, each of which returns this, so calls chain: new
 * TransactionContext(id, now, update).withPipeline(true).withDiffParams(diff).
 */
package t3.mongo.context;

import java.time.LocalDateTime;
import java.util.Optional;

import org.bson.Document;

import t3.core.model.RecordId;

/**
 * One recorded write: its record id and time, the update document it ran and, for the kinds of
 * update that need them, whether the update is a pipeline, which array element it changed, and the
 * document before and after.
 */
public class TransactionContext {
    /**
     * The three fixed parts, set only by the constructor.
     */
    private final RecordId recordId;
    private final LocalDateTime time;
    private final Document update;
    /**
     * Boxed so that "not stated" (null) differs from false.
     */
    private Boolean pipeline;
    private ArrayUpdateParams arrayParams;
    private DiffParams diffParams;

    public TransactionContext(RecordId recordId, LocalDateTime time, Document update) {
        this.recordId = recordId;
        this.time = time;
        this.update = update;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public LocalDateTime getTime() {
        return time;
    }

    /**
     * A null update document reads as empty rather than as null.
     */
    public Optional<Document> getUpdateDocument() {
        return Optional.ofNullable(update);
    }

    /**
     * Empty until withPipeline is called, even when the update is not a pipeline.
     */
    public Optional<Boolean> getPipelineFlag() {
        return Optional.ofNullable(pipeline);
    }

    /** Sets whether the update is a pipeline (its stages under "updatePipe"). */
    public TransactionContext withPipeline(boolean pipeline) {
        // Changes this object in place instead of making a copy.
        this.pipeline = pipeline;
        return this;
    }

    public Optional<ArrayUpdateParams> getArrayParams() {
        return Optional.ofNullable(arrayParams);
    }

    public TransactionContext withArrayParams(ArrayUpdateParams arrayParams) {
        // Passing null clears the array parameters again.
        this.arrayParams = arrayParams;
        return this;
    }

    public Optional<DiffParams> getDiffParams() {
        return Optional.ofNullable(diffParams);
    }

    public TransactionContext withDiffParams(DiffParams diffParams) {
        // Passing null clears the diff again.
        this.diffParams = diffParams;
        return this;
    }
}
