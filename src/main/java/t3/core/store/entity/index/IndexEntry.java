/*
 * Holds the plain parts of one index entry. It also supplies joinKeys and splitKeys, which turn a
 * key list into one JSON array text and back through one shared Gson instance.
 */
package t3.core.store.entity.index;

import java.time.LocalDateTime;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import t3.core.model.RecordId;
import t3.core.value.ValueParser;

/**
 * An index entry of a recorded operation: the value it is found by, the time and its keys (plain form).
 */
public class IndexEntry {
    /**
     * One Gson instance serves all calls, since Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    private final ValueParser value;
    private final RecordId recordId;
    private final LocalDateTime timestamp;
    private final List<String> keys;

    public IndexEntry(final ValueParser value, final RecordId recordId, final LocalDateTime timestamp,
                      final List<String> keys) {
        this.value = value;
        this.recordId = recordId;
        this.timestamp = timestamp;
        this.keys = keys;
    }

    /** Join keys into one text (a JSON array), so any key text survives {@link #splitKeys}. */
    public static String joinKeys(final List<String> keys) {
        // E.g. the keys a,b and c give ["a,b","c"], so commas or quotes inside a key stay part of
        // it; an empty list gives [].
        return GSON.toJson(keys);
    }

    /** The keys of a text made by {@link #joinKeys}. */
    public static List<String> splitKeys(final String joined) {
        // The anonymous TypeToken keeps the List<String> element type at runtime, so the elements
        // come back as String; the text null gives a null list.
        return GSON.fromJson(joined, new TypeToken<List<String>>() { }.getType());
    }

    public ValueParser getValue() {
        return value;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public List<String> getKeys() {
        return keys;
    }
}
