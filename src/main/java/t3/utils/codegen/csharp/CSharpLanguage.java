/*
 * Writes C# that gets the collection as BsonDocument and lists the results.
 */
package t3.utils.codegen.csharp;

import t3.utils.codegen.LanguageEntry;

/**
 * The query as a call of the C# driver (MongoDB.Driver), on a {@code MongoClient client}.
 */
public class CSharpLanguage extends LanguageEntry {

    public CSharpLanguage() {
        super("C#");
    }

    @Override
    protected String render(String database, String collection, boolean aggregate, String json) {
        // A filter is a document, so BsonDocument.Parse reads it, while a pipeline is a JSON
        // array, so it is deserialized as BsonDocument[]. Either way the JSON goes in as a
        // double-quoted C# literal.
        return "// using MongoDB.Bson; using MongoDB.Bson.Serialization; using MongoDB.Driver;\n"
                + "var collection = client.GetDatabase(" + doubleQuoted(database) + ").GetCollection<BsonDocument>("
                + doubleQuoted(collection) + ");\n"
                + (aggregate ? "var result = collection.Aggregate<BsonDocument>(BsonSerializer.Deserialize<BsonDocument[]>("
                        : "var result = collection.Find(BsonDocument.Parse(")
                + doubleQuoted(json) + ")).ToList();\n";
    }
}
