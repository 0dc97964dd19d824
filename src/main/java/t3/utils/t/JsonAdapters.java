/*
 * Small Gson helpers: one reads an optional member of a JSON object, the other joins two lambdas
 * into a single type adapter.
 */
package t3.utils.t;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonAdapters {

    public static JsonElement getElement(JsonObject j, String n) {
        JsonElement el = j.get(n);
        // An absent member and a JSON null both give null, so callers only need to check one case.
        return !((el == null) || el.isJsonNull()) ? el : null;
    }

    public static JsonConverter create(ToJsonFunction toJson, FromJsonFunction fromJson) {
        return new JsonConverter(toJson, fromJson);
    }
}
