/*
 * Works on MongoDB driver documents using the default codec registry. The collation and options
 * methods convert between AggregationOptions, collation specs and Document fields; copyOptions
 * copies options by going through those fields and back. The path methods all go through walk,
 * which follows keys through maps and list indexes and reports an absent field with the private
 * MISSING sentinel. lookup turns that sentinel into an empty Optional, getNested into the default
 * value, and removePath into doing nothing.
 */
package t3.utils;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.configuration.CodecRegistry;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

/**
 * Collation and document helpers: reading a collection's collation, turning aggregation options
 * into command fields, converting between BSON and Documents, and reading or removing fields by
 * dotted path. In a path, a number selects an array element ("items.0.price").
 */
public final class CollationUtils {

    /**
     * Stands for a field that is present with a null value, which an Optional cannot hold.
     */
    public static final Object NULL_VALUE = new IudPlaceholder();

    /**
     * Compared only by identity, so it can never be confused with a stored value, null included.
     */
    private static final Object MISSING = new Object();

    private CollationUtils() {
    }

    public static CodecRegistry getCodecRegistry() {
        return MongoClientSettings.getDefaultCodecRegistry();
    }

    public static Document toDocument(BsonDocument bson) {
        // Decodes through the registry's Document codec, so nested documents come back as Document
        // rather than BsonDocument.
        return getCodecRegistry().get(Document.class).decode(new BsonDocumentReader(bson),
                DecoderContext.builder().build());
    }

    /**
     * The document encoded to BSON and decoded again, so every value has the standard type a
     * Document read from the server would hold.
     */
    public static Document normalize(Document document) {
        return toDocument(document.toBsonDocument(BsonDocument.class, getCodecRegistry()));
    }

    /**
     * The aggregate command fields for the options that are set: allowDiskUse, maxTimeMS,
     * cursor.batchSize, bypassDocumentValidation and collation.
     */
    public static Document optionsToDocument(AggregationOptions options) {
        Document document = new Document();
        // Only options that are set become fields, so options with nothing set give an empty
        // document.
        if (options.getAllowDiskUse() != null) {
            document.put("allowDiskUse", options.getAllowDiskUse());
        }
        long maxTime = options.getMaxTime(MILLISECONDS);
        // A max time of zero, which means no limit, is left out.
        if (maxTime > 0) {
            document.put("maxTimeMS", maxTime);
        }
        if (options.getBatchSize() != null) {
            // batchSize belongs inside the cursor subdocument of the aggregate command.
            document.put("cursor", new Document("batchSize", options.getBatchSize()));
        }
        if (options.getBypassDocumentValidation() != null) {
            document.put("bypassDocumentValidation", options.getBypassDocumentValidation());
        }
        if (options.getCollation() != null) {
            document.put("collation", toDocument(options.getCollation().asDocument()));
        }
        return document;
    }

    /**
     * A copy of the options, made by turning them into aggregate command fields (see
     * {@link #optionsToDocument}) and reading those fields back.
     */
    public static AggregationOptions copyOptions(AggregationOptions options) throws ParsingException {
        Document fields = optionsToDocument(options);
        try {
            // Absent fields read back as null, and maxTimeMS as 0, so options left unset stay
            // unset in the copy.
            AggregationOptions.Builder builder = AggregationOptions.builder()
                    .allowDiskUse(fields.getBoolean("allowDiskUse"))
                    .maxTime(fields.get("maxTimeMS", 0L), MILLISECONDS)
                    .bypassDocumentValidation(fields.getBoolean("bypassDocumentValidation"));
            Document cursor = fields.get("cursor", Document.class);
            if (cursor != null) {
                builder.batchSize(cursor.getInteger("batchSize"));
            }
            Document collation = fields.get("collation", Document.class);
            if (collation != null) {
                builder.collation(toCollation(collation));
            }
            return builder.build();
        } catch (ClassCastException | IllegalArgumentException e) {
            throw new ParsingException("Cannot read aggregation options " + fields.toJson(), e);
        }
    }

    /**
     * The default collation of a collection, as listCollections reports it; null when the
     * collection has none or does not exist.
     */
    public static Collation getCollation(MongoClient client, String database, String collection) {
        // first() returns null when no collection has that name.
        Document info = client.getDatabase(database).listCollections()
                .filter(new Document("name", collection)).first();
        Document options = info == null ? null : info.get("options", Document.class);
        // Either level may be absent; each absence yields null rather than an exception.
        Document spec = options == null ? null : options.get("collation", Document.class);
        return spec == null ? null : toCollation(spec);
    }

    /** The collation a collation document such as {@code {locale: "en", strength: 2}} describes. */
    private static Collation toCollation(Document spec) {
        // getBoolean returns null for a missing flag, which leaves that flag unset on the builder.
        Collation.Builder builder = Collation.builder()
                .locale(spec.getString("locale"))
                .caseLevel(spec.getBoolean("caseLevel"))
                .numericOrdering(spec.getBoolean("numericOrdering"))
                .normalization(spec.getBoolean("normalization"))
                .backwards(spec.getBoolean("backwards"));
        if (spec.get("caseFirst") != null) {
            builder.collationCaseFirst(CollationCaseFirst.fromString(spec.getString("caseFirst")));
        }
        if (spec.get("strength") != null) {
            // Read as any Number, so an Integer 2 and a Double 2.0 both select strength 2.
            builder.collationStrength(CollationStrength.fromInt(spec.get("strength", Number.class).intValue()));
        }
        if (spec.get("alternate") != null) {
            builder.collationAlternate(CollationAlternate.fromString(spec.getString("alternate")));
        }
        if (spec.get("maxVariable") != null) {
            builder.collationMaxVariable(CollationMaxVariable.fromString(spec.getString("maxVariable")));
        }
        return builder.build();
    }

    /** The value at {@code path}, or {@code defaultValue} when it is missing or not a {@code type}. */
    public static <T> T getNested(Document document, List<String> path, Class<T> type, T defaultValue) {
        // A null value fails isInstance and gives the default, just as a missing one does.
        Object value = walk(document, path.toArray(new String[0]), path.size());
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /**
     * The value at the dotted {@code path}: empty when the field is missing, {@link #NULL_VALUE}
     * when it holds null. With {@code useCollation} a string value is lower-cased, so values that
     * differ only in case compare equal, as under a case-insensitive collation.
     */
    public static Optional<Object> lookup(Document document, String path, boolean useCollation) {
        // The -1 limit keeps empty keys: "a." splits into "a" and "", which names a field whose
        // key is empty text.
        String[] keys = path.split("\\.", -1);
        Object value = walk(document, keys, keys.length);
        if (value == MISSING) {
            return Optional.empty();
        }
        if (value == null) {
            return Optional.of(NULL_VALUE);
        }
        // Only a top-level string result is lower-cased; strings inside a returned document or
        // array are left as they are.
        if (useCollation && value instanceof String) {
            return Optional.of(((String) value).toLowerCase(Locale.ROOT));
        }
        return Optional.of(value);
    }

    public static Optional<Object> getFieldValue(Document document, String path, boolean useCollation) {
        return lookup(document, path, useCollation);
    }

    /** Removes the field at the dotted {@code path}; an array index removes that element. */
    public static void removeField(Document document, String path) {
        removePath(document, path);
    }

    /**
     * Removes {@code path} wherever it occurs: from the document and from every embedded document,
     * arrays included.
     */
    public static void removeAllOccurrences(Document document, String path) {
        removeEverywhere(document, path);
    }

    /**
     * Removes the path at this level before descending, so a subtree it has just removed is not
     * visited. Lists are searched, but the path is never applied relative to a list itself.
     */
    private static void removeEverywhere(Object value, String path) {
        if (value instanceof Map) {
            removePath(value, path);
            for (Object child : ((Map<?, ?>) value).values()) {
                removeEverywhere(child, path);
            }
        } else if (value instanceof List) {
            for (Object child : (List<?>) value) {
                removeEverywhere(child, path);
            }
        }
    }

    private static void removePath(Object root, String path) {
        String[] keys = path.split("\\.", -1);
        // The parent is reached with every key but the last; if it is missing or not a container,
        // nothing happens.
        Object parent = walk(root, keys, keys.length - 1);
        String last = keys[keys.length - 1];
        // A Document is a Map, so document levels lose the key if present. A list loses the
        // element at the index through the int overload of remove, and later elements shift down:
        // removing "tags.0" from ["x","y"] leaves ["y"].
        if (parent instanceof Map) {
            ((Map<?, ?>) parent).remove(last);
        } else if (isIndex(parent, last)) {
            ((List<?>) parent).remove(Integer.parseInt(last));
        }
    }

    /** The value reached by the first {@code count} keys, or MISSING. */
    private static Object walk(Object current, String[] keys, int count) {
        for (int i = 0; i < count; i++) {
            String key = keys[i];
            // Map keys are tried before indexes, so inside a map a key "0" is treated as a field
            // name.
            if (current instanceof Map && ((Map<?, ?>) current).containsKey(key)) {
                current = ((Map<?, ?>) current).get(key);
            } else if (isIndex(current, key)) {
                current = ((List<?>) current).get(Integer.parseInt(key));
            } else {
                // A key that fits neither case ends the walk, including a step into a scalar
                // value.
                return MISSING;
            }
        }
        return current;
    }

    private static boolean isIndex(Object container, String key) {
        // Allowing one to nine digits keeps the number below Integer.MAX_VALUE, so parseInt cannot
        // overflow. It also excludes signs, so negative and out-of-range indexes count as missing.
        return container instanceof List && key.matches("\\d{1,9}")
                && Integer.parseInt(key) < ((List<?>) container).size();
    }
}
