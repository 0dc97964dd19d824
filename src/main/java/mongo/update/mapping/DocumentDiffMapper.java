/*
 * Derives field-level changes for one update from a source tree and a target tree taken from the
 * context's diff params, and returns them as a single index entry or none. mapUpdates first
 * compares the trees, converts both to BSON documents, then walks the children of each tree.
 * Source-only nodes become removals and target-only nodes become additions. Other non-identical
 * target nodes are diffed against their linked node, and toItem turns each node diff into an item.
 * Every value is read back from the converted documents by path, and every item carries the _id of
 * the pre-update document.
 */
package mongo.update.mapping;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import app.diff.NodeComparator;
import t3.diff.NodeDiff;
import t3.mongo.context.DiffParams;
import t3.core.model.RecordId;
import t3.mongo.context.TransactionContext;
import t3.core.value.ValueParser;
import t3.mongo.storage.entry.update.IndexEntry;
import t3.mongo.storage.entry.update.ItemType;
import t3.utils.CollationUtils;
import t3.utils.transfer.DocumentConverter;
import app.utils.document.DiffState;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;

public class DocumentDiffMapper extends UpdateMapper {


    public DocumentDiffMapper(TransactionContext context) {
        super(context);
    }

    @Override
    public List<IndexEntry> mapUpdates(List<Document> orderedMongo) {

        Document update = context.getUpdateDocument().orElseThrow(()-> new RuntimeException("Missing Update document"));
        // The update document and the diff params must both be present in the context, otherwise a
        // RuntimeException stops the mapping.
        DiffParams diff = context.getDiffParams().orElseThrow(()-> new RuntimeException("Missing Update params"));
        RecordId recordId = context.getRecordId();
        LocalDateTime timestamp = context.getTime();

        List<IndexEntry> toSave = new ArrayList<>();
        DocumentNode2 sourceTree = diff.getSourceTree();
        DocumentNode2 targetTree = diff.getTargetTree();

        NodeComparator nc = new NodeComparator(true);
        // When the comparator returns false for the two trees, the method returns an empty list
        // and writes no entry.
        if ( !nc.compare(sourceTree, targetTree) ) {
            return toSave;
        }

        // Values are looked up in these converted documents rather than in the tree nodes, so each
        // node path must resolve in its document, or the lookup throws with the path in the
        // message.
        Document preUpdateDoc = DocumentConverter.toDocument(sourceTree);
        Document postUpdateDoc = DocumentConverter.toDocument(targetTree);

        List<ItemType> itemList = new ArrayList<>();
        for (DocumentNode sourceNode : sourceTree.listChildren()) {
            // A field found only on the source side was removed by the update, so it yields an
            // item with the old value and no new one.
            if( sourceNode.getMode() == DiffState.SOURCE_ONLY_SOURCE_SIDE ) {
                Object old = CollationUtils.lookup(preUpdateDoc, sourceNode.getPathString(), false).orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + sourceNode.getPathString()));
                //1 item = (old value, no new value)
                Document doc = new Document(sourceNode.getPathString(), sanitizeValue(old));
                Object documentId = preUpdateDoc.get("_id");
                ItemType presentInTargetOnly = new ItemType(documentId, Optional.of(doc), Optional.empty());
                itemList.add(presentInTargetOnly);
            }
        }

        for (DocumentNode targetNode : targetTree.listChildren()) {
            // A target-only field was added, so its item holds only the new value, still tagged
            // with the pre-update _id.
            if ( targetNode.getMode() == DiffState.TARGET_ONLY_TARGET_SIDE ) {
                Object current = CollationUtils.lookup(postUpdateDoc, targetNode.getPathString(), false).orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + targetNode.getPathString()));
                //1 item = (no old value, new value)
                Document doc = new Document(targetNode.getPathString(), sanitizeValue(current));
                Object documentId = preUpdateDoc.get("_id");
                ItemType presentInTargetOnly = new ItemType(documentId, Optional.empty(), Optional.of(doc));
                itemList.add(presentInTargetOnly);
            } else if (targetNode.getMode() != DiffState.IDENTICAL ) {
                NodeComparator comparator = new NodeComparator(true);
                List<NodeDiff> diff1 = comparator.diff(targetNode.getLink(), targetNode);
                for (NodeDiff nodeDiff : diff1) {
                    ItemType change = toItem(preUpdateDoc, postUpdateDoc, nodeDiff);
                    itemList.add(change);
                }
            }
        }

        // All items for the document go into a single entry keyed from the pre-update document.
        ValueParser parseKey = ValueParser.parse(preUpdateDoc);
        IndexEntry documentItems = new IndexEntry(parseKey, recordId, timestamp, itemList);
        toSave.add(documentItems);

        return toSave;
    }

    /**
     * Picks the item shape from the sides the node diff has: both sides give old and new values,
     * the source side alone gives the old value, and otherwise the target side gives the new
     * value. A diff with neither side reaches targetSide.get() and throws NoSuchElementException.
     */
    private ItemType toItem(Document preUpdateDoc, Document postUpdateDoc, NodeDiff nodeDiff) {
        Optional<?> sourceSide = nodeDiff.getSourceNode();
        Optional<?> targetSide = nodeDiff.getTargetNode();


        if ( sourceSide.isPresent() && targetSide.isPresent() ) {
            DocumentNode target = (DocumentNode) targetSide.get();
            DocumentNode source = (DocumentNode) sourceSide.get();
            // Old and new paths are looked up separately, so a field whose path differs between
            // the two sides still resolves in its own document.
            Object oldVal = CollationUtils.lookup(preUpdateDoc, source.getPathString(), false).orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + source.getPathString()));
            Object newVal = CollationUtils.lookup(postUpdateDoc, target.getPathString(), false).orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + target.getPathString()));
            //1 item = (old value, new value)
            Document preUpdate = new Document(source.getPathString(), sanitizeValue(oldVal));
            Document postUpdate = new Document(target.getPathString(), sanitizeValue(newVal));
            Object documentId = preUpdateDoc.get("_id");

            return new ItemType(documentId, Optional.of(preUpdate), Optional.of(postUpdate));
        } else if ( sourceSide.isPresent() ) {
            DocumentNode sourceNode = (DocumentNode) sourceSide.get();
            Object oldVal = CollationUtils.lookup(preUpdateDoc, sourceNode.getPathString(), false).orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + sourceNode.getPathString()));
            //1 item = (old value, 0)
            Document preUpdate = new Document(sourceNode.getPathString(), sanitizeValue(oldVal));
            Object documentId = preUpdateDoc.get("_id");

            return new ItemType(documentId, Optional.of(preUpdate), Optional.empty());
        }

        DocumentNode targetNode = (DocumentNode) targetSide.get();
        Object targetValue = CollationUtils.lookup(postUpdateDoc, targetNode.getPathString(), false).orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + targetNode.getPathString()));
        //1 item = (0, newly added value)
        Document postUpdate = new Document(targetNode.getPathString(), sanitizeValue(targetValue));
        Object documentId = preUpdateDoc.get("_id");

        return new ItemType(documentId, Optional.empty(), Optional.of(postUpdate));
    }
}
