/*
 * Exports a fixed list of documents without querying: documents() returns the very list it was
 * given, the same object each time, so later changes to that list show in the export.
 */
package t3.utils.export.items;

import java.util.List;

import org.bson.Document;

import t3.utils.connman.Connection;

/**
 * Documents of a collection that the user has in hand (the selected ones of a tab), exported as
 * they are.
 */
public class DocumentListItem extends ExportItem {

    private final List<Document> documents;

    public DocumentListItem(Connection connection, String databaseName, String collectionName, List<Document> documents) {
        super(connection, databaseName, collectionName);
        this.documents = documents;
    }

    @Override
    public Iterable<Document> documents() {
        return documents;
    }
}
