/*
 * Shared cost estimation for stages: it turns an examined count into an estimated byte count using
 * collection statistics taken either from the context's server document or from a statistics fetch
 * over the context connection. estimateScanCost and estimateIndexCost both go through findStats,
 * which converts the stats Document to a DocumentNode2 and accepts it only if the optional
 * predicate passes. Missing statistics lead to -1, a non-positive count gives -1 from
 * estimateScanCost, and estimateIndexCost returns a zero or negative count as it is. Implementers
 * supply getPlanStage, which findStats reads on every call.
 */
package t3.utils.explain.stages;

import java.util.function.Predicate;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.Formatter;
import t3.utils.transfer.DocumentConverter;
import t3.utils.text.json.format.JsonFormatter;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import t3.utils.plan.PlanParseContext;

interface IndexStatsProvider {
    PlanParseContext getPlanStage();

    // estimated bytes read: documents examined times the average object size
    default public long estimateScanCost(String database, String collection, long docsExamined) {
        // Skips the statistics lookup entirely when nothing was examined or the count is the -1
        // fallback.
        if (docsExamined <= 0L) {
            return -1L;
        }
        DocumentNode2 stats = this.fetchStats(database, collection);
        if (stats != null && !stats.isEmpty()) {
            DocumentNode avgObjSizeNode = stats.getChild("avgObjSize");
            if (avgObjSizeNode != null && avgObjSizeNode.getValue() instanceof Number) {
                // Example: 200 documents with avgObjSize 512 gives 102400.
                return docsExamined * ((Number) avgObjSizeNode.getValue()).longValue();
            }
            return -1L;
        }
        return -1L;
    }

    // estimated bytes read: keys examined times the average index entry size
    default public long estimateIndexCost(String database, String collection, String indexName, long docsExamined) {
        if (docsExamined <= 0L) {
            // Returns 0 for 0 and -1 for the -1 fallback, without any lookup.
            return docsExamined;
        }
        // Statistics are accepted only if their indexSizes list this index. This check also applies
        // when a server document is present.
        DocumentNode2 stats = this.findStats(database, collection, (Predicate<DocumentNode2>) candidate -> candidate.getChild("indexSizes") != null && candidate.getChild("indexSizes").getChild(indexName) != null);
        if (stats != null && !stats.isEmpty()) {
            DocumentNode countNode = stats.getChild("count");
            if (countNode == null) {
                return -1L;
            }
            long count = ((Number) countNode.getValue()).longValue();
            long indexSize = ((Number) stats.getChild("indexSizes").getChild(indexName).getValue()).longValue();
            // Integer division comes first: indexSize 8192 over count 100 is 81, times 50 keys
            // gives 4050; a count of 0 divides by 1 instead.
            return docsExamined * (indexSize / (count != 0L ? count : 1L));
        }
        return -1L;
    }

    /**
     * Passes no predicate, so any statistics found are accepted.
     */
    default DocumentNode2 fetchStats(String database, String collection) {
        return this.findStats(database, collection, (Predicate) null);
    }

    Formatter STATS_FORMATTER = new JsonFormatter();

    default DocumentNode2 findStats(String database, String collection, Predicate predicate) {
        // A server document takes precedence over a connection lookup and is returned only if it
        // passes the predicate.
        Document serverDocument = this.getPlanStage().getServerDocument();
        if (serverDocument != null) {
            DocumentNode2 serverStats = DocumentConverter.convert(serverDocument);
            return predicate == null || predicate.test(serverStats) ? serverStats : null;
        }
        Pair result = this.getPlanStage().getConnection().getStatistics().fetchStatistics(database, collection, 3000);
        // A null first element means no statistics were obtained; callers receive null and turn it
        // into -1.
        if (result.getFirst() == null) {
            return null;
        }
        DocumentNode2 stats = DocumentConverter.convert((Document) result.getFirst());
        if (predicate == null || predicate.test(stats)) {
            Logger.debug(String.format("got statistics for %s.%s:\n%s", database, collection, STATS_FORMATTER.format(stats).text));
            return stats;
        }
        return null;
    }
}
