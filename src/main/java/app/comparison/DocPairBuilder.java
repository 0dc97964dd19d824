/*
 * Fetches the source and target documents for one comparison entry and compares them.
 * fetchDocument runs each side's filter query with the entry's id added as _id. compare then
 * either compares the two documents as node trees with NodeComparator, or builds a one-sided
 * result with a placeholder node. It also records the outcome on the entry and normalizes both
 * trees. Callers use fetchPair first and then pass its pair to compare.
 */
package app.comparison;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.diff.NodeComparator;
import t3.compare.gui.entry.ComparisonEntry;
import t3.compare.gui.result.ComparisonResult;
import t3.compare.gui.result.DocumentPair;
import t3.utils.transfer.DocumentConverter;
import t3.utils.transfer.IdFormatter;
import t3.utils.document.json.parser.JsonParser;
import t3.utils.connman.Connection;
import app.utils.document.DiffState;
import app.utils.document.DocumentNode2;
import t3.utils.json.JsonParseException2;

public class DocPairBuilder {

    /**
     * Formats each document's id into the name of its root node.
     */
    private final IdFormatter keyCodec = new IdFormatter();
    private final ComparisonConfig options;

    public DocPairBuilder(ComparisonConfig options) {
        this.options = options;
    }

    /**
     * Each side can come back null if no document matches or if the query cannot be parsed or run.
     * Both cases reach DocumentPair as a null document.
     */
    public DocumentPair fetchPair(ComparisonEntry entry, Connection sourceConnection, Connection targetConnection) {
        Document sourceDoc = fetchDocument(entry.getSourceId(), entry.getSourceConfig(), sourceConnection);
        Document targetDoc = fetchDocument(entry.getTargetId(), entry.getTargetConfig(), targetConnection);

        DocumentPair paired = new DocumentPair(sourceDoc, targetDoc);
        return paired;
    }

    public ComparisonResult compare(DocumentPair pair, ComparisonEntry entry, FieldFilterList ignoredFields) {
        ComparisonResult compare = null;

        // If the pair is matched, source-only or target-only, the entry gets a state. If none of
        // these holds, the result stays null and the entry's state is left unchanged.
        if (pair.isMatched()) {
            compare = compareTrees(entry.getSourceId(), entry.getTargetId(), pair, ignoredFields);

            // A comparison without a root node is counted as differing rather than identical.
            if (compare.getNode() == null) {
                entry.setState(DiffState.DIFFERING);

            } else if (compare.getNode().getMode() == DiffState.IDENTICAL) {
                entry.setState(DiffState.IDENTICAL);

            } else {
                entry.setState(DiffState.DIFFERING);
            }

        } else if (pair.isSourceOnly()) {
            compare = unmatchedPair(entry.getSourceId(), pair.getSourceDocument(),
                    DiffState.SOURCE_ONLY_SOURCE_SIDE, DiffState.SOURCE_ONLY_TARGET_SIDE,
                    "No target document matched");
            entry.setState(DiffState.SOURCE_ONLY);

        } else if(pair.isTargetOnly()) {
            compare = unmatchedPair(entry.getTargetId(), pair.getTargetDocument(),
                    DiffState.TARGET_ONLY_TARGET_SIDE, DiffState.TARGET_ONLY_SOURCE_SIDE,
                    "No source document matched");
            entry.setState(DiffState.TARGET_ONLY);
        }

        // Normalize both trees of the result
        if(compare != null) {
            compare.normalizeSource();
            compare.normalizeTarget();
        }
        return compare;
    }

    private ComparisonResult compareTrees(Object sourceId, Object targetId, DocumentPair pair, FieldFilterList ignoredFields) {
        DocumentNode2 sourceTree = toNode(sourceId, pair.getSourceDocument());
        DocumentNode2 targetTree = toNode(targetId, pair.getTargetDocument());

        // The two roots are linked to each other before NodeComparator runs on them, and the
        // result keeps both linked trees.
        sourceTree.setLink(targetTree);
        targetTree.setLink(sourceTree);

        NodeComparator comparator = new NodeComparator(options);
        comparator.compare(sourceTree, targetTree, ignoredFields);

        ComparisonResult pairedTrees = new ComparisonResult(sourceTree, targetTree);
        return pairedTrees;
    }

    /**
     * The filter query is parsed into a Document, and then its _id is replaced by the entry's id.
     * For example, filter {"status":"A"} with id 7 becomes {status:"A", _id:7}, and the first
     * matching document is returned. Parse and read failures are logged and return null, just as a
     * missing document does.
     */
    public Document fetchDocument(Object documentId, CollectionConfig collConf, Connection connection) {
        Document doc;
        try {
            // Basic filtering
            JsonParser jsonParser = new JsonParser();
            doc = DocumentConverter.toDocument(jsonParser.parse(collConf.getFilterQuery(), false));

        } catch (JsonParseException2 e) {
            Logger.warn(e, "Unable to parse filter query '" + collConf.getFilterQuery());
            return null;
        }

        // put overwrites any _id in the filter query, so the entry's id always decides which
        // document is fetched.
        doc.put("_id", documentId);

        try {
            MongoDatabase db = connection.getDatabase(collConf.getDatabaseName());
            MongoCollection<Document> coll = db.getCollection(collConf.getCollectionName());
            return coll.find(doc).first();

        } catch (Exception e) {
            Logger.warn(e, "Unable to read document from db:\n" + collConf.getFilterQuery());
            return null;
        }
    }

    private DocumentNode2 toNode(Object key, Document doc) {
        DocumentNode2 root;
        if (doc == null) {
            // A missing document is shown as a placeholder node whose text quotes the key. For
            // example, key 42 gives "'42' not present".
            root = new DocumentNode2("'" + key + "' not present", "_id");

        } else {
            root = DocumentConverter.fromDocument(doc);
            root.setName(keyCodec.format(key));
        }
        return root;
    }

    private ComparisonResult unmatchedPair(Object fetchKey, Document doc,
            DiffState rootDiffState, DiffState unmatchedDiffState, String cause) {
        DocumentNode2 root = toNode(fetchKey, doc);
        root.applyMode(rootDiffState);
        DocumentNode2 unmatched = new DocumentNode2(cause, "_id");
        unmatched.applyMode(unmatchedDiffState);
        root.setLink(unmatched);
        unmatched.setLink(root);
        
        // The result is always ordered (source, target). The document's tree goes first only on
        // the source-only path; otherwise the placeholder takes the source position.
        if (DiffState.SOURCE_ONLY_SOURCE_SIDE.equals(rootDiffState)) {
            return new ComparisonResult(root, unmatched);
        } else {
            return new ComparisonResult(unmatched, root);
        }
    }
}
