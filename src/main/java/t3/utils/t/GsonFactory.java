/*
 * Builds one Gson on the first request and returns that same instance to every later caller. The
 * getter is synchronized, so two first calls at the same time still build it only once.
 */
package t3.utils.t;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;

import java.time.Instant;

import org.bson.types.ObjectId;

public class GsonFactory {
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            // Only fields marked with Gson's Expose annotation are read or written. An Instant is
            // stored as epoch milliseconds, so one second after the epoch becomes 1000. An
            // ObjectId is stored as its hex string.
            gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Instant.class, JsonAdapters.create(
                            inst -> new JsonPrimitive(((Instant) inst).toEpochMilli()),
                            elem -> Instant.ofEpochMilli(elem.getAsLong())))
                    .registerTypeAdapter(ObjectId.class,
                            JsonAdapters.create(
                                    oid -> new JsonPrimitive(((ObjectId) oid).toHexString()),
                                    elem -> new ObjectId(elem.getAsString())))
                    .create();
        }
        return gson;
    }
}
