/*
 * Runs DocumentComparison against a MongoStandIn server, with one client serving as both source
 * and target, matching documents by _id. The first compare checks the full result. The second
 * ignores field "at" wherever it occurs. The third gives the source an unreadable filter and
 * expects a cancelled compare with nothing matched.
 */
package app.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.ComparisonMode;
import app.comparison.ComparisonResult;
import app.comparison.FieldFilter;
import app.comparison.FieldOccurrence;
import stubs.mongo.MongoStandIn;

/**
 * A compare of two stand-in collections by _id: one changed, one missing and one extra document;
 * an ignored field hides its change.
 */
class DocumentComparisonTest {

    @Test
    void compareCountsChangedMissingAndExtraDocumentsAndIgnoresIgnoredFields() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0); MongoClient client = MongoClients.create(standIn.getUri())) {
            var source = client.getDatabase("shop").getCollection("items");
            var target = client.getDatabase("copy").getCollection("items");
            // Document 1 differs only in "at", document 2 only in "qty", document 3 is only in the
            // source and document 4 only in the target.
            source.insertMany(List.of(new Document("_id", 1).append("qty", 1).append("at", 1),
                    new Document("_id", 2).append("qty", 2).append("at", 1), new Document("_id", 3).append("qty", 3)));
            target.insertMany(List.of(new Document("_id", 1).append("qty", 1).append("at", 2),
                    new Document("_id", 2).append("qty", 20).append("at", 1), new Document("_id", 4).append("qty", 4)));
            ComparisonConfig config = new ComparisonConfig(new CollectionConfig(UUID.randomUUID(), "shop", "items", "{}", "{}"),
                    new CollectionConfig(UUID.randomUUID(), "copy", "items", "{}", "{}"));
            // Documents are paired by the _id at the top level of each document.
            config.getKeyFilters().add(new FieldFilter("_id", FieldOccurrence.ABSOLUTE_PATH));
            DocumentComparison comparison = new DocumentComparison(null);

            ComparisonResult full = comparison.compare(config, client, client);
            // No pair is fully equal, so nothing matches. Both 1 and 2 are mismatches, sorted
            // because their order is not fixed.
            assertEquals(0, full.getMatchedDocuments());
            assertEquals(List.of(1, 2), full.getMismatchingDocuments().stream().map(pair -> pair.getFirst()).sorted().toList());
            assertEquals(List.of(3), List.copyOf(full.getSourceOnlyDocuments()));
            assertEquals(List.of(4), List.copyOf(full.getTargetOnlyDocuments()));
            // Compared as sets, so neither order nor repeats of the field names matter.
            assertEquals(Set.of("_id", "at", "qty"), Set.copyOf(full.getDifferences()));

            // With "at" ignored at any depth, document 1 becomes equal and only document 2 still
            // mismatches.
            config.setComparisonMode(ComparisonMode.IGNORE_FIELDS);
            config.getIgnoredFields().add(new FieldFilter("at", FieldOccurrence.ANY_OCCURRENCE));
            ComparisonResult ignoring = comparison.compare(config, client, client);
            assertEquals(1, ignoring.getMatchedDocuments());
            assertEquals(List.of(2), ignoring.getMismatchingDocuments().stream().map(pair -> pair.getFirst()).toList());

            // a filter that cannot be read stops the compare instead of comparing every document
            config.setCollections(new CollectionConfig(UUID.randomUUID(), "shop", "items", "{qty: ", "{}"), config.getTargetCollection());
            ComparisonResult unread = comparison.compare(config, client, client);
            // The same comparison object is reused, so its cancelled flag reflects this third
            // compare.
            assertTrue(comparison.isCancelled());
            assertEquals(0, unread.getMatchedDocuments());
        }
    }
}
