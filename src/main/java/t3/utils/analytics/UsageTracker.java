/*
 * Writes one info-level "Usage: " log line per feature event, held in a single enum constant
 * shared by the whole application. Besides these stateless methods it keeps one piece of state: a
 * thread-safe set of collection keys, so that a document count is logged only the first time each
 * collection is opened.
 */
package t3.utils.analytics;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import t3.utils.tree.CollectionNode;

/**
 * Records how features are used, in the application's log only: nothing is sent anywhere.
 */
public enum UsageTracker {
    INSTANCE;

    /** Keys of the collections whose document count has been recorded. */
    private final Set<String> countedCollections = ConcurrentHashMap.newKeySet();

    public void logQueryProfilerFromConnectionTreeDatabase() {
        log("query profiler opened from a database of the connection tree");
    }

    public void logQueryProfilerFromConnectionTreeCollection() {
        log("query profiler opened from a collection of the connection tree");
    }

    public void logCopyAndPasteItemBetweenConnections() {
        log("connection tree item pasted");
    }

    public void logIndexPaste() {
        log("indexes pasted");
    }

    public void logOpenedConnectionFromMyConnectionResources() {
        log("connection opened from My Connections");
    }

    /**
     * Only the number of units is logged, not the units themselves.
     */
    public void logDataMaskingExecuted(List<?> units) {
        log("data masking run on " + units.size() + " unit(s)");
    }

    public void logInlineEditStarted() {
        log("inline edit of a document value started");
    }

    public void markQueryCodeGenerated() {
        log("query code generated");
    }

    /**
     * Whether the document count of the collection under this key ("server.database.collection")
     * has been recorded already.
     */
    public boolean isCollectionDataAlreadySent(String collectionKey) {
        // Reads the same set that logDocumentCount fills, so the caller's key must be built the
        // same way for the check to match.
        return countedCollections.contains(collectionKey);
    }

    /** Records the collection's document count, once per collection. */
    public void logDocumentCount(CollectionNode collection, int count) {
        // Key example: a parent named local, database shop and collection orders give
        // local.shop.orders.
        String key = collection.getParent().getName() + "." + collection.getDatabaseName() + "." + collection.getName();
        // Set.add is true only for a new key, so a later call for the same collection logs nothing
        // even with a different count, and with the concurrent set two threads cannot both log it.
        if (countedCollections.add(key)) {
            log("collection of " + count + " document(s) opened");
        }
    }

    public void logOpenedCollectionView(String source) {
        log("collection view opened from " + source);
    }

    public void logOpenedCollectionView() {
        log("collection view opened");
    }

    public void logOpenedViewView() {
        log("view opened");
    }

    public void logOpenedReferenceView() {
        log("referenced document opened");
    }

    public void logOpenedCollectionViewCustomPageSize() {
        log("collection view opened with its own page size");
    }

    public void logOpenedAggregationScreen(String source) {
        log("aggregation editor opened from " + source);
    }

    public void logOpenedMapReduceScreen() {
        log("Map-Reduce screen opened");
    }

    public void logOpenedSqlTab(String source) {
        log("SQL tab opened from " + source);
    }

    public void logOpenedIntelliShell(String source) {
        log("IntelliShell opened from " + source);
    }

    /**
     * Shared by every event method, so all usage lines carry the same prefix for filtering the
     * log.
     */
    private static void log(String event) {
        Logger.info("Usage: {}", event);
    }

    /** A stage's input was shown in the Map-Reduce screen (context: the screen or its settings). */
    public void logExecutedInputToStageInMapReduceScreen(String stage, Object context, String edition) {
        // context and edition are logged through their string form.
        log("Map-Reduce " + stage + " input shown (" + context + ", " + edition + ")");
    }

    public void logExecutedOutputFromStageInMapReduceScreen(String stage, Object context, String edition) {
        log("Map-Reduce " + stage + " output shown (" + context + ", " + edition + ")");
    }

    public void logQueryCodeSwitchComboLanguage(String tab, String oldLanguage, String newLanguage) {
        log("query code language of the " + tab + " switched from " + oldLanguage + " to " + newLanguage);
    }

    public void logOpenedQueryCodeTab(String tab, String language) {
        log("query code of the " + tab + " opened in " + language);
    }

    /**
     * The outcome and source are logged through their string form.
     */
    public void logBookmarkApplied(t3.utils.usage.events.queries.QueryOutcome outcome,
            t3.utils.usage.events.queries.QueryOpenSource source) {
        log("saved query " + outcome + " from " + source);
    }
}
