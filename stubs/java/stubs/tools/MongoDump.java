/*
 * Reads each chosen collection's documents and index list through the Java driver, then writes
 * them as per-collection files under --out or in sequence into one --archive stream.
 */
package stubs.tools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.RawBsonDocument;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

/**
 * STAND-IN for MongoDB's mongodump tool, which no package registry here serves: dumps the server
 * given by --uri, or its --db and --collection, with an optional --query filter. With --out=DIR it
 * writes DIR/db/collection.bson (the documents' BSON, one after another) and
 * DIR/db/collection.metadata.json (the indexes); with --archive=FILE one file that holds, for each
 * collection, a BSON header {db, collection, metadata, count} and then its documents. Other options
 * (--password, TLS) are taken and not used: the stand-in server checks no password. The stand-in
 * {@link MongoRestore} reads both back.
 *
 * Run it as the program does, through a script set as the mongodump tool path:
 * {@code java -cp <test classpath> stubs.tools.MongoDump --uri=... --out=...}
 */
public final class MongoDump {

    private MongoDump() {
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = MongoRestore.options(args);
        try (MongoClient client = MongoClients.create(options.get("uri"))) {
            String archive = options.get("archive");
            // Given --archive with no value, mongodump writes the archive to standard output; here
            // the empty value is opened as a path.
            OutputStream out = archive == null ? null : new BufferedOutputStream(Files.newOutputStream(Path.of(archive)));
            long total = 0;
            for (String db : options.containsKey("db") ? List.of(options.get("db")) : client.listDatabaseNames().into(new ArrayList<>())) {
                if (List.of("admin", "local", "config").contains(db) && !options.containsKey("db")) {
                    continue;
                }
                List<String> names = options.containsKey("collection") ? List.of(options.get("collection"))
                        : client.getDatabase(db).listCollectionNames().into(new ArrayList<>());
                for (String name : names) {
                    if (name.startsWith("system.")) {
                        continue;
                    }
                    MongoCollection<RawBsonDocument> collection = client.getDatabase(db).getCollection(name, RawBsonDocument.class);
                    List<RawBsonDocument> documents = collection.find(Document.parse(options.getOrDefault("query", "{}")))
                            .into(new ArrayList<>());
                    Document metadata = new Document("collectionName", name)
                            .append("indexes", collection.listIndexes().into(new ArrayList<>()));
                    if (out != null) {
                        write(out, new Document("db", db).append("collection", name).append("metadata", metadata)
                                .append("count", documents.size()));
                        for (RawBsonDocument document : documents) {
                            write(out, document);
                        }
                    } else {
                        // Without --out or --archive, mongodump writes under a dump folder; here
                        // Path.of gets null and throws NullPointerException.
                        Path folder = Files.createDirectories(Path.of(options.get("out"), db));
                        try (OutputStream bson = new BufferedOutputStream(Files.newOutputStream(folder.resolve(name + ".bson")))) {
                            for (RawBsonDocument document : documents) {
                                write(bson, document);
                            }
                        }
                        Files.writeString(folder.resolve(name + ".metadata.json"), metadata.toJson(), StandardCharsets.UTF_8);
                    }
                    System.out.println("done dumping " + db + "." + name + " (" + documents.size() + " documents)");
                    total += documents.size();
                }
            }
            if (out != null) {
                out.close();
            }
            System.out.println(total + " document(s) dumped");
        }
    }

    private static void write(OutputStream out, Document document) throws IOException {
        write(out, RawBsonDocument.parse(document.toJson()));
    }

    private static void write(OutputStream out, RawBsonDocument document) throws IOException {
        java.nio.ByteBuffer bytes = document.getByteBuffer().asNIO();
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        out.write(data);
    }
}
