/*
 * Checks each update mapper against one fixed document. Every mapper gets a TransactionContext
 * holding the parsed update with pipeline mode off, and its mapUpdates takes the list of documents
 * as they were before. The changes of the returned IndexEntry list are flattened by items into one
 * "before -> after" string. The diff mapper also gets both documents through DiffParams, and the
 * insert snapshot mapper returns snapshots instead of entries.
 */
package mongo.update.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.core.model.RecordId;
import t3.mongo.context.ArrayUpdateParams;
import t3.mongo.context.DiffParams;
import t3.mongo.context.TransactionContext;
import t3.mongo.storage.entry.snapshot.DocumentSnapshot;
import t3.mongo.storage.entry.update.IndexEntry;
import t3.utils.transfer.DocumentConverter;

/**
 * Each update mapper turns its operation, run on a document as it was before, into before/after
 * items (shown here as "before -> after", "-" for none).
 */
class UpdateMappersTest {

    /**
     * Holds a number, a null, a two-element array and a string, so set, unset, rename, push and
     * pop each find the case they test.
     */
    private static final Document DOC = Document.parse("{_id: 7, a: 1, n: null, tags: ['x', 'y'], old: 'o'}");

    private static TransactionContext context(String update) {
        return new TransactionContext(new RecordId(1), LocalDateTime.of(2026, 1, 2, 3, 4), Document.parse(update)).withPipeline(false);
    }

    /**
     * Changes of all entries are joined in entry order, with "; " between them.
     */
    private static String items(List<IndexEntry> entries) {
        return entries.stream().flatMap(entry -> entry.getChanges().stream())
                .map(item -> item.getBefore().map(Document::toJson).orElse("-") + " -> " + item.getAfter().map(Document::toJson).orElse("-"))
                .collect(Collectors.joining("; "));
    }

    @Test
    void eachMapperGivesTheBeforeAndAfterItemsOfItsOperation() {
        List<Document> before = List.of(DOC);
        // Field a exists, so it has both sides; field b is absent from DOC, so it has no before.
        assertEquals("{\"a\": 1} -> {\"a\": 2}; - -> {\"b\": 3}",
                items(new SetUpdateMapper(context("{$set: {a: 2, b: 3}}")).mapUpdates(before)));
        // a field that holds null gives null as its old value
        assertEquals("{\"n\": null} -> -", items(new UnsetUpdateMapper(context("{$unset: {n: '', zz: ''}}")).mapUpdates(before)));
        // A rename gives two changes: the source field old is removed, then a is overwritten with
        // its value "o".
        assertEquals("{\"old\": \"o\"} -> -; {\"a\": 1} -> {\"a\": \"o\"}",
                items(new RenameUpdateMapper(context("{$rename: {old: 'a'}}")).mapUpdates(before)));
        // a $push to a missing field creates the array: its value goes to index 0
        assertEquals("- -> {\"tags.2\": \"z\"}; - -> {\"more.0\": 1}",
                items(new PushUpdateMapper(context("{$push: {tags: 'z', more: 1}}")).mapUpdates(before)));
        // Here the set field has no before item even though DOC holds a: 1, and the unset field
        // has no after item.
        assertEquals("- -> {\"a\": 5}; {\"old\": \"o\"} -> -",
                items(new ReplaceUpdateMapper(context("{$set: {a: 5}, $unset: {old: ''}}")).mapUpdates(before)));
        // The popped index and value come from ArrayUpdateParams (1, "y"), giving a removal at
        // tags.1.
        assertEquals("{\"tags.1\": \"y\"} -> -", items(new ArrayUpdateMapper(context("{$pop: {tags: 1}}")
                .withArrayParams(new ArrayUpdateParams(1, "y"))).mapUpdates(before)));
        // A mixed update yields the $set change before the $unset one.
        List<IndexEntry> dispatched = new UpdateMapperDispatcher(context("{$set: {a: 2}, $unset: {old: ''}}")).mapUpdates(before);
        assertEquals("{\"a\": 1} -> {\"a\": 2}; {\"old\": \"o\"} -> -", items(dispatched));
        // The entry's key name is the document's _id rendered as JSON.
        assertEquals("{\"_id\": 7}", dispatched.get(0).getKey().getName());

        // Differs from DOC in a changed a, a longer array, a new field and the dropped fields n
        // and old.
        Document after = Document.parse("{_id: 7, a: 2, tags: ['x', 'y', 'z'], added: 1}");
        // The diff comes from DiffParams and not from the $inc update. Removals come first, then
        // the change, the array growth as tags.2, then the addition.
        assertEquals("{\"n\": null} -> -; {\"old\": \"o\"} -> -; {\"a\": 1} -> {\"a\": 2}; - -> {\"tags.2\": \"z\"}; - -> {\"added\": 1}",
                items(new DocumentDiffMapper(context("{$inc: {a: 1}}").withDiffParams(new DiffParams(
                        DocumentConverter.convert(DOC), DocumentConverter.convert(after)))).mapUpdates(before)));

        // The snapshot carries the _id as a string and the whole document as UTF-8 JSON.
        DocumentSnapshot snapshot = new InsertSnapshotMapper(context("{}")).mapUpdates(before).get(0);
        assertEquals("7", snapshot.getDocumentId());
        assertEquals(DOC, Document.parse(new String(snapshot.getPayload(), StandardCharsets.UTF_8)));
    }
}
