package t3.utils.export;

import java.util.List;

import org.bson.Document;

/**
 * What a results view exported: its documents.
 */
public record ExportRequest(List<Document> documents) {
}
