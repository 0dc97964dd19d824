/*
 * Wraps another transfer endpoint, buffers every document written to it in memory, and only in
 * finish masks them all and replays them into the wrapped target. Calls run prepare, write for
 * each document, finish, then close; prepare does nothing and write only buffers, so the target
 * sees nothing before finish. Masking runs inside a MaskingContext registered for the run and
 * unregistered in a finally block even when masking fails.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.utils.document.DocumentNode2;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.execution.MaskingContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.execution.MaskingLog;
import t3.utils.importexport.pipeline.target.ProgressListener;
import t3.utils.importexport.pipeline.target.TransferEndpoint;

/**
 * A transfer target that masks the documents before its target gets them. The documents are held
 * until the source is read through, as shuffling needs all of a field's values, and the target is
 * readied only then, so that a target that is the source (masking in place) is read before it is
 * overwritten.
 */
public class DocumentTransfer implements TransferEndpoint {

    private final TransferEndpoint target;
    private final MaskingMapping mapping;
    private final File logFile;
    /**
     * Grows with the whole source; nothing is released before close.
     */
    private final List<DocumentNode2> documents = new ArrayList<>();

    DocumentTransfer(TransferEndpoint target, MaskingMapping mapping, File logFile) {
        this.target = target;
        this.mapping = mapping;
        this.logFile = logFile;
    }

    @Override
    public void prepare() {
        // The target is readied in finish, once the source is read.
    }

    @Override
    public void write(DocumentNode2 document, ProgressListener listener) {
        documents.add(document);
    }

    @Override
    public void finish(ProgressListener listener) throws Exception {
        // A null log file gives the log a null path.
        MaskingContext context = new MaskingContext(new MaskingLog(logFile == null ? null : logFile.toPath()));
        MaskingSupport.registerMasker(context);
        try {
            // Only mappings with at least one config mask anything, so the root and unmasked
            // fields are skipped; flatten lists parents first, so each document is masked field by
            // field in tree order.
            List<MaskingMapping> masked = mapping.flatten().stream().filter(m -> !m.getConfigs().isEmpty()).toList();
            for (DocumentNode2 document : documents) {
                for (MaskingMapping field : masked) {
                    MaskingSupport.maskDocument(document, field, context);
                }
            }
            // Runs after every document has been seen, so run-wide work such as shuffling has all
            // the collected values.
            MaskingSupport.runMasker(context);
        } finally {
            MaskingSupport.unregisterMasker(context);
        }
        // Not reached when masking throws: the target is then never prepared and the exception
        // goes to the caller.
        target.prepare();
        for (DocumentNode2 document : documents) {
            target.write(document, listener);
        }
        target.finish(listener);
    }

    @Override
    public void close() throws Exception {
        documents.clear();
        target.close();
    }

    @Override
    public String getResultMessage() {
        return target.getResultMessage();
    }
}
