/*
 * Holds the three ids of one metadata row, as MetadataStore.findByHash reads them from the id,
 * document_id and index_id columns; the values are kept as given and never change.
 */
package t3.core.store.entity;

/**
 * The ids registered for one collection: its metadata row, the table of its documents and index entries,
 * and the table of its result records.
 */
public class CollectionMeta {
    private final String id;
    private final String documentId;
    private final String indexId;

    public CollectionMeta(final String id, final String documentId, final String indexId) {
        this.id = id;
        this.documentId = documentId;
        this.indexId = indexId;
    }

    public String getId() {
        return id;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getIndexId() {
        return indexId;
    }
}
