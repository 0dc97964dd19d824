/*
 * Holds the settings of one compare and keeps them as XML through XStream, so the next compare can
 * start from them. The constructor sets the two collections, and the three filter lists start
 * empty. The lists have no setters, so callers change them through the lists the getters return.
 * save writes the whole object to a file under the user's home directory, creating its folder
 * first, and load reads it back. Neither one throws: I/O and runtime failures are logged as
 * warnings, a failed save leaves the caller no sign, and a failed or absent load gives null.
 */
package app.comparison;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

/**
 * The settings of a compare: the two collections, the key fields documents are matched by, the
 * mode with its ignored or specific fields, the batch size and whether strings compare without
 * case. The last settings used are kept in ~/.eldanex/compare.xml.
 */
public class ComparisonConfig {
    private CollectionConfig sourceCollection;
    private CollectionConfig targetCollection;
    private FieldFilterList keyFilters = new FieldFilterList();
    private FieldFilterList ignoredFields = new FieldFilterList();
    private FieldFilterList specificFields = new FieldFilterList();
    private ComparisonMode comparisonMode = ComparisonMode.FULL_CONTENT;
    /**
     * Defaults to 100 rows; the class has no setter, so only a loaded file can carry another
     * value.
     */
    private int batchSize = 100;
    /**
     * Read through useCollation; it is false unless a loaded file set it.
     */
    private boolean collation;

    public ComparisonConfig(CollectionConfig sourceCollection, CollectionConfig targetCollection) {
        this.sourceCollection = sourceCollection;
        this.targetCollection = targetCollection;
    }

    public CollectionConfig getSourceCollection() {
        return sourceCollection;
    }

    public CollectionConfig getTargetCollection() {
        return targetCollection;
    }

    public void setCollections(CollectionConfig source, CollectionConfig target) {
        this.sourceCollection = source;
        this.targetCollection = target;
    }

    public FieldFilterList getKeyFilters() {
        return keyFilters;
    }

    public FieldFilterList getIgnoredFields() {
        return ignoredFields;
    }

    public FieldFilterList getSpecificFields() {
        return specificFields;
    }

    public ComparisonMode getComparisonMode() {
        return comparisonMode;
    }

    public void setComparisonMode(ComparisonMode comparisonMode) {
        this.comparisonMode = comparisonMode;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public boolean useCollation() {
        return collation;
    }

    private static XStream xstream() {
        XStream xstream = new XStream();
        // XStream refuses to rebuild types it was not allowed, and this admits the comparison
        // classes and UUID. A saved file that names any other type makes fromXML throw, and load
        // turns that into null.
        xstream.allowTypesByWildcard(new String[] {"app.comparison.*", "java.util.UUID"});
        xstream.alias("comparison", ComparisonConfig.class);
        // Each class registers its own converters, so the XML form of collections and filters is
        // decided there; save and load build the same setup, so both read and write the same form.
        CollectionConfig.registerConverters(xstream);
        FieldFilter.registerConverters(xstream);
        FieldFilterList.registerConverters(xstream);
        return xstream;
    }

    private static Path file() {
        return Paths.get(System.getProperty("user.home"), ".eldanex", "compare.xml");
    }

    /** Keeps these settings for the next compare. */
    public void save() {
        try {
            // writeString fails when the folder is missing, so the folder is created first;
            // createDirectories does nothing if it already exists.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), xstream().toXML(this));
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Keeping the compare settings failed");
        }
    }

    /** The settings kept by the last compare, or null when there are none. */
    public static ComparisonConfig load() {
        try {
            // A missing file is the first-run case and gives null without a warning. The cast
            // throws ClassCastException if the XML root is not a ComparisonConfig, and the catch
            // below handles that as a RuntimeException.
            return Files.exists(file()) ? (ComparisonConfig) xstream().fromXML(Files.readString(file())) : null;
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Reading the compare settings failed");
            return null;
        }
    }
}
