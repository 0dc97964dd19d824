package t3.utils.export;

/**
 * The stored part of a job's output place: its type and its path. Saved script jobs name these
 * fields aLw and clE (see ScriptJob.registerConverters).
 */
public abstract class ExportDocument {

    /** The type of the place (a file or a folder). */
    protected final String aLw;

    /** The path of the place. */
    protected final String clE;

    protected ExportDocument(String type, String path) {
        this.aLw = type;
        this.clE = path;
    }
}
