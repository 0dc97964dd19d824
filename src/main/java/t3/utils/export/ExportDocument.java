/*
 * Holds the final type and path shared by output-place classes; both are set once in the
 * constructor and only read afterwards.
 */
package t3.utils.export;

/**
 * The stored part of a job's output place: its type and its path. Saved script jobs name these
 * fields bsa and boa (see ScriptJob.registerConverters).
 */
public abstract class ExportDocument {

    /** The type of the place (a file or a folder). */
    protected final String type;

    /** The path of the place. */
    protected final String path;

    protected ExportDocument(String type, String path) {
        this.type = type;
        this.path = path;
    }
}
