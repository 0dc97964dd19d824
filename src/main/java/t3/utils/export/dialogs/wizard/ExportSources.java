/*
 * Holds the wizard's four possible sources as public fields, each with a replaceable availability
 * check.
 */
package t3.utils.export.dialogs.wizard;

import java.util.function.Supplier;

import t3.utils.export.items.ExportItem;

/**
 * What the export wizard can export from a collection tab: the whole collection, the query run
 * again, the query's cursor from the page shown on, and the selected documents; each with whether
 * it is available now.
 */
public class ExportSources {

    public ExportItem entireCollection;
    public ExportItem currentQuery;
    public ExportItem currentCursor;
    public ExportItem selectedDocuments;
    /**
     * Each check defaults to whether its item is set. The lambdas read the fields only when they
     * are called, so an item set later becomes available.
     */
    public Supplier<Boolean> entireCollectionAvailable = () -> entireCollection != null;
    public Supplier<Boolean> currentQueryAvailable = () -> currentQuery != null;
    public Supplier<Boolean> currentCursorAvailable = () -> currentCursor != null;
    public Supplier<Boolean> selectedDocumentsAvailable = () -> selectedDocuments != null;
}
