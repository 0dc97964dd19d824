/*
 * Collects a target, a mapping and an optional log file, then builds a DocumentTransfer from them;
 * the order of calls is create, optionally withLogFile, then build.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;

import t3.utils.importexport.pipeline.target.TransferEndpoint;

/**
 * Builds the {@link DocumentTransfer} that masks a unit's documents by its mapping on their way to
 * the target.
 */
public final class MaskedTransferFactory {

    private final TransferEndpoint target;
    private final MaskingMapping mapping;
    /**
     * Stays null unless withLogFile is called, and DocumentTransfer then gives its log a null
     * path.
     */
    private File logFile;

    private MaskedTransferFactory(TransferEndpoint target, MaskingMapping mapping) {
        this.target = target;
        this.mapping = mapping;
    }

    /** A factory for the target, masking by the mapping of the settings given. */
    public static MaskedTransferFactory create(TransferEndpoint target, MaskingMapping mapping, MaskingSettings settings) {
        return new MaskedTransferFactory(target, mapping);
    }

    /** The file the run's masking messages go to. */
    public MaskedTransferFactory withLogFile(File logFile) {
        this.logFile = logFile;
        return this;
    }

    /**
     * Each call gives a new transfer with the log file set at that moment; all of them share the
     * one target.
     */
    public DocumentTransfer build() {
        return new DocumentTransfer(target, mapping, logFile);
    }
}
