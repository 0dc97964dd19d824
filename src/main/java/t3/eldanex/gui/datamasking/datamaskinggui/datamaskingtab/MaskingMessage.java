/*
 * Pairs a log text with a document id and prints it prefixed by the id. Example: of("masked",
 * "42") prints "[_id 42] masked".
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A line of a masking run's log, told about the document with the given _id.
 */
public record MaskingMessage(String text, String documentId) {

    public static MaskingMessage of(String text, String documentId) {
        return new MaskingMessage(text, documentId);
    }

    @Override
    public String toString() {
        return "[_id " + documentId + "] " + text;
    }
}
