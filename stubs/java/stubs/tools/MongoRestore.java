/*
 * Reads BSON documents back from header-plus-count groups or from .bson files at most two levels
 * below --dir, inserts each collection unordered, recreates its non-_id indexes, and tallies
 * refused documents in FAILED.
 */
package stubs.tools;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bson.Document;
import org.bson.RawBsonDocument;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.InsertManyOptions;

/**
 * STAND-IN for MongoDB's mongorestore tool, which no package registry here serves: restores what
 * {@link MongoDump} wrote into the server given by --uri. With --archive=FILE it reads the archive;
 * with --dir=DIR either a dump folder (DIR/db/collection.bson) or, with --db, one database's folder
 * (DIR/collection.bson). Each collection's documents are inserted (those the server refuses are
 * counted as failed, and the restore goes on) and its indexes (from its metadata) created; with
 * --drop the collection is dropped first. Other options (--password, TLS)
 * are taken and not used.
 *
 * Run it as the program does, through a script set as the mongorestore tool path:
 * {@code java -cp <test classpath> stubs.tools.MongoRestore --uri=... --archive=...}
 */
public final class MongoRestore {

    /** The documents the server refused (a duplicate id, for example), which do not stop the restore. */
    private static final long[] FAILED = {0};

    private MongoRestore() {
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = options(args);
        long total = 0;
        try (MongoClient client = MongoClients.create(options.get("uri"))) {
            if (options.containsKey("archive")) {
                // Given --archive with no value, mongorestore reads standard input; here the empty
                // value is opened as a path.
                try (InputStream in = new BufferedInputStream(Files.newInputStream(Path.of(options.get("archive"))))) {
                    for (RawBsonDocument header = read(in); header != null; header = read(in)) {
                        List<RawBsonDocument> documents = new ArrayList<>();
                        for (int i = header.getInt32("count").getValue(); i > 0; i--) {
                            documents.add(read(in));
                        }
                        total += restore(client.getDatabase(header.getString("db").getValue()), header.getString("collection").getValue(),
                                documents, Document.parse(header.getDocument("metadata").toJson()), options);
                    }
                }
            } else {
                // mongorestore defaults --dir to a dump folder; here a missing --dir gives Path.of
                // null, which throws NullPointerException.
                Path dir = Path.of(options.get("dir"));
                try (Stream<Path> files = Files.walk(dir, 2)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".bson")).toList()) {
                        String db = file.getParent().equals(dir) ? options.get("db") : file.getParent().getFileName().toString();
                        String name = file.getFileName().toString().replaceFirst("\\.bson$", "");
                        Path metadata = file.resolveSibling(name + ".metadata.json");
                        List<RawBsonDocument> documents = new ArrayList<>();
                        try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
                            for (RawBsonDocument document = read(in); document != null; document = read(in)) {
                                documents.add(document);
                            }
                        }
                        total += restore(client.getDatabase(db), name, documents, Files.exists(metadata)
                                ? Document.parse(Files.readString(metadata, StandardCharsets.UTF_8)) : new Document(), options);
                    }
                }
            }
        }
        System.out.println(total + " document(s) restored successfully. " + FAILED[0] + " document(s) failed to restore.");
    }

    private static long restore(MongoDatabase db, String name, List<RawBsonDocument> documents, Document metadata,
            Map<String, String> options) {
        if (options.containsKey("drop")) {
            db.getCollection(name).drop();
        }
        int failed = 0;
        if (!documents.isEmpty()) {
            try {
                db.getCollection(name, RawBsonDocument.class).insertMany(documents, new InsertManyOptions().ordered(false));
            } catch (MongoBulkWriteException e) {
                failed = e.getWriteErrors().size();
                System.out.println("continuing through error: " + e.getWriteErrors().get(0).getMessage());
            }
        }
        FAILED[0] += failed;
        // Only index specs are read back, not collection options, so a capped collection comes
        // back uncapped, unlike mongorestore.
        for (Document index : metadata.getList("indexes", Document.class, List.of())) {
            if (!"_id_".equals(index.getString("name"))) {
                index.remove("v");
                index.remove("ns");
                db.runCommand(new Document("createIndexes", name).append("indexes", List.of(index)));
            }
        }
        System.out.println("restoring " + db.getName() + "." + name + " (" + documents.size() + " documents)");
        return documents.size() - failed;
    }

    /** The next BSON document of the stream, or null at its end. */
    private static RawBsonDocument read(InputStream in) throws IOException {
        byte[] length = new byte[4];
        int first = in.readNBytes(length, 0, 4);
        if (first == 0) {
            return null;
        }
        if (first < 4) {
            throw new EOFException("truncated BSON");
        }
        byte[] data = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        System.arraycopy(length, 0, data, 0, 4);
        new DataInputStream(in).readFully(data, 4, data.length - 4);
        return new RawBsonDocument(data);
    }

    /** The "--name=value" options (a bare "--name" gives ""). */
    static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            options.put(arg.substring(2, eq < 0 ? arg.length() : eq), eq < 0 ? "" : arg.substring(eq + 1));
        }
        return options;
    }
}
