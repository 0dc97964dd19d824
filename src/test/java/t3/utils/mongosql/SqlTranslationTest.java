/*
 * Checks SQL-to-aggregation translation end to end. Each case parses a one-statement script and
 * compares the generated pipeline, rendered as JSON, with an expected string. It then runs the
 * pipeline on a MongoStandIn server and compares the documents returned. The shop database is
 * seeded once for the class with four items and two orders that refer to items 1 and 4, and a test
 * may add a collection of its own. Parse errors, refused statements and statement lookup by offset
 * are checked without running anything.
 */
package t3.utils.mongosql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;

import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.errors.SqlException;
import t3.utils.query.command.AggregateQuery;
import t3.utils.query.command.CollectionAccess;

/**
 * SQL statements translated to pipelines and run on the MongoDB stand-in.
 */
class SqlTranslationTest {

    private static MongoStandIn standIn;
    private static Connection connection;

    @BeforeAll
    static void seed() throws Exception {
        standIn = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        // One connection is shared by every test and closed in AfterAll, before the server itself.
        connection = new Connection(info);
        connection.connect();
        MongoDatabase shop = connection.getDatabase("shop");
        shop.getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("name", "apple").append("kind", "fruit").append("qty", 5),
                new Document("_id", 2).append("name", "pear").append("kind", "fruit").append("qty", 1),
                new Document("_id", 3).append("name", "leek").append("kind", "veg").append("qty", 3),
                new Document("_id", 4).append("name", "kale").append("kind", "veg").append("qty", 8)));
        // Orders point at items by _id: order 10 at apple (_id 1), order 11 at kale (_id 4).
        shop.getCollection("orders").insertMany(List.of(
                new Document("_id", 10).append("item", 1).append("n", 2),
                new Document("_id", 11).append("item", 4).append("n", 7)));
    }

    @AfterAll
    static void stop() {
        connection.close();
        standIn.close();
    }

    /** The pipeline of the script's only statement, and the documents it gives on the stand-in. */
    private static List<Document> run(String sql, String pipeline) throws Exception {
        // Takes the statement at offset 0; the cast below expects the translation to be an
        // AggregateQuery.
        CollectionAccess query = SqlScript.parse(sql).statementAt(0).toAggregate();
        // toJson is available on a Document, not on a list, so the pipeline is wrapped as the
        // value of key 'p', which is why each expected string starts with that key.
        assertEquals(pipeline, new Document("p", ((AggregateQuery) query).getPipeline()).toJson());
        // The database must be set before open, which runs the query through the shared
        // connection; the cursor is drained fully and then closed.
        query.setDatabase("shop");
        query.open(connection);
        List<Document> docs = new ArrayList<>();
        while (query.hasNext()) {
            docs.add(query.nextDocument());
        }
        query.close();
        return docs;
    }

    @Test
    void filterSortLimit() throws Exception {
        // Items with qty above 2 are apple 5, leek 3 and kale 8. Sorted descending they run kale,
        // apple, leek; skipping 1 and taking 2 leaves apple and leek. Skip precedes limit in the
        // pipeline, and the projection drops _id.
        List<Document> docs = run("SELECT name, qty FROM items WHERE qty > 2 ORDER BY qty DESC LIMIT 2 OFFSET 1",
                "{\"p\": [{\"$match\": {\"qty\": {\"$gt\": 2}}}, {\"$sort\": {\"qty\": -1}}, {\"$skip\": 1}, "
                + "{\"$limit\": 2}, {\"$project\": {\"name\": 1, \"qty\": 1, \"_id\": 0}}]}");
        assertEquals(List.of(new Document("name", "apple").append("qty", 5), new Document("name", "leek").append("qty", 3)), docs);
    }

    @Test
    void groupWithHaving() throws Exception {
        // Fruit sums to 5+1=6 and veg to 3+8=11, each with a count of 2, so only veg passes HAVING
        // > 7. The having $match follows the $project and filters on the output field named
        // 'SUM(qty)'.
        List<Document> docs = run("SELECT kind, COUNT(*), SUM(qty) FROM items GROUP BY kind HAVING SUM(qty) > 7 ORDER BY kind",
                "{\"p\": [{\"$group\": {\"_id\": {\"kind\": \"$kind\"}, \"COUNT(*)\": {\"$sum\": 1}, "
                + "\"SUM(qty)\": {\"$sum\": \"$qty\"}}}, {\"$project\": {\"_id\": 0, \"kind\": \"$_id.kind\", "
                + "\"COUNT(*)\": 1, \"SUM(qty)\": 1}}, {\"$match\": {\"SUM(qty)\": {\"$gt\": 7}}}, {\"$sort\": {\"kind\": 1}}]}");
        assertEquals(List.of(new Document("kind", "veg").append("COUNT(*)", 2).append("SUM(qty)", 11)), docs);
    }

    @Test
    void countOfColumnSkipsNullAndMissing() throws Exception {
        // Added for this case only: one qty is 0, one is null and one is missing.
        connection.getDatabase("shop").getCollection("stock").insertMany(List.of(
                new Document("_id", 1).append("kind", "fruit").append("qty", 0),
                new Document("_id", 2).append("kind", "fruit").append("qty", null),
                new Document("_id", 3).append("kind", "fruit")));
        // Each value adds 1 unless it is null or missing, because $ifNull turns missing into null.
        // So 0 counts and the other two do not, giving COUNT(qty) 1.
        List<Document> docs = run("SELECT kind, COUNT(qty) FROM stock GROUP BY kind",
                "{\"p\": [{\"$group\": {\"_id\": {\"kind\": \"$kind\"}, \"COUNT(qty)\": {\"$sum\": {\"$cond\": "
                + "[{\"$eq\": [{\"$ifNull\": [\"$qty\", null]}, null]}, 0, 1]}}}}, "
                + "{\"$project\": {\"_id\": 0, \"kind\": \"$_id.kind\", \"COUNT(qty)\": 1}}]}");
        assertEquals(List.of(new Document("kind", "fruit").append("COUNT(qty)", 1)), docs);
    }

    @Test
    void joinOn() throws Exception {
        // The lookup matches items._id to orders.item, and the unwind without preserve drops items
        // 2 and 3, which have no order. Of the pairs (apple, 2) and (kale, 7), only n 7 passes.
        // The dotted projection o.n comes back nested under 'o'.
        List<Document> docs = run("SELECT i.name, o.n FROM items i INNER JOIN orders o ON i._id = o.item WHERE o.n > 2 ORDER BY o.n",
                "{\"p\": [{\"$lookup\": {\"from\": \"orders\", \"localField\": \"_id\", \"foreignField\": \"item\", "
                + "\"as\": \"o\"}}, {\"$unwind\": {\"path\": \"$o\", \"preserveNullAndEmptyArrays\": false}}, "
                + "{\"$match\": {\"$expr\": {\"$gt\": [\"$o.n\", 2]}}}, "
                + "{\"$sort\": {\"o.n\": 1}}, {\"$project\": {\"name\": 1, \"o.n\": 1, \"_id\": 0}}]}");
        assertEquals(List.of(new Document("name", "kale").append("o", new Document("n", 7))), docs);
    }

    @Test
    void joinWithoutAliases() throws Exception {
        // With no aliases, the joined table's name becomes the field that holds the matched
        // document.
        List<Document> docs = run("SELECT * FROM orders INNER JOIN items ON orders.item = items._id",
                "{\"p\": [{\"$lookup\": {\"from\": \"items\", \"localField\": \"item\", \"foreignField\": \"_id\", "
                + "\"as\": \"items\"}}, {\"$unwind\": {\"path\": \"$items\", \"preserveNullAndEmptyArrays\": false}}]}");
        assertEquals(List.of(new Document("_id", 10).append("item", 1).append("n", 2).append("items",
                new Document("_id", 1).append("name", "apple").append("kind", "fruit").append("qty", 5)),
                new Document("_id", 11).append("item", 4).append("n", 7).append("items",
                new Document("_id", 4).append("name", "kale").append("kind", "veg").append("qty", 8))), docs);
        // LEFT keeps the items without an order
        docs = run("SELECT * FROM items LEFT JOIN orders ON items._id = orders.item",
                "{\"p\": [{\"$lookup\": {\"from\": \"orders\", \"localField\": \"_id\", \"foreignField\": \"item\", "
                + "\"as\": \"orders\"}}, {\"$unwind\": {\"path\": \"$orders\", \"preserveNullAndEmptyArrays\": true}}]}");
        // Items 1 and 4 each match one order, and items 2 and 3 are kept without one, giving four
        // documents.
        assertEquals(4, docs.size());
    }

    @Test
    void likeAndFunction() throws Exception {
        // LIKE becomes an anchored case-insensitive regex, so 'K%' matches lowercase 'kale'.
        // NUMBERINT('3') is turned into the integer 3 at translation time, forming the BETWEEN
        // bounds 3 and 9. No other item starts with k.
        List<Document> docs = run("SELECT name FROM items WHERE name LIKE 'K%' AND qty BETWEEN NUMBERINT('3') AND 9",
                "{\"p\": [{\"$match\": {\"name\": {\"$regularExpression\": {\"pattern\": \"^K.*$\", \"options\": \"i\"}}, "
                + "\"$and\": [{\"qty\": {\"$gte\": 3}}, {\"qty\": {\"$lte\": 9}}]}}, {\"$project\": {\"name\": 1, \"_id\": 0}}]}");
        assertEquals(List.of(new Document("name", "kale")), docs);
        // an escape character ending the pattern matches itself
        CollectionAccess trailing = SqlScript.parse("SELECT name FROM items WHERE name LIKE 'a\\'").statementAt(0).toAggregate();
        // Read from the pipeline directly, the match value is a compiled Pattern, which the JSON
        // form in the earlier case shows as $regularExpression.
        Document match = (Document) ((Document) ((AggregateQuery) trailing).getPipeline().get(0)).get("$match");
        assertEquals("^a\\\\$", ((Pattern) match.get("name")).pattern());
    }

    @Test
    void syntaxErrorAndOtherStatementsAreRefused() throws Exception {
        SqlException error = assertThrows(SqlException.class, () -> SqlScript.parse("SELECT name FROM items WHERE (qty > 2"));
        // The text is 37 characters long, so column 37 is its end, where the closing parenthesis
        // is missing.
        assertTrue(error.getMessage().startsWith("line 1:37 "), error.getMessage());
        // The DELETE spans offsets 0 to 17 and the SELECT starts at 19, after the semicolon and
        // newline. statementAt takes an offset into the script, so 3 finds the DELETE and 25 finds
        // the SELECT.
        SqlScript script = SqlScript.parse("DELETE FROM items;\nSELECT * FROM items");
        assertEquals(2, script.size());
        // Parsing accepts the DELETE; only translating it throws, reporting the position where the
        // statement starts.
        Exception refused = assertThrows(SqlException.class, () -> script.statementAt(3).toAggregate());
        assertEquals("line 1:0 DELETE statements are not supported", refused.getMessage());
        assertEquals("SELECT * FROM items", script.statementAt(25).getQueryText());
    }
}
