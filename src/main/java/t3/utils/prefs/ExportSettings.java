/*
 * An immutable answer from Preferences.getExportSettings: whether an exported connection URI keeps
 * its options.
 */
package t3.utils.prefs;

/**
 * How a connection's URI is exported: with or without its options.
 */
public class ExportSettings {

    private final boolean includeOptions;

    public ExportSettings(boolean includeOptions) {
        this.includeOptions = includeOptions;
    }

    public boolean isIncludeOptions() {
        return includeOptions;
    }
}
