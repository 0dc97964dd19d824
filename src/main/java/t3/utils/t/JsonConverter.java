/*
 * Wraps a pair of plain functions in Gson's serializer and deserializer interfaces, so a single
 * object can be registered for both directions with registerTypeAdapter.
 */
package t3.utils.t;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonConverter implements JsonDeserializer, JsonSerializer {
    private final ToJsonFunction serializer;
    private final FromJsonFunction deserializer;

    public JsonConverter(ToJsonFunction serializer, FromJsonFunction deserializer) {
        this.serializer = serializer;
        this.deserializer = deserializer;
    }

    @Override
    public JsonElement serialize(Object obj, Type type, JsonSerializationContext context) {
        return this.serializer.serialize(obj);
    }

    @Override
    public Object deserialize(JsonElement ele, Type type, JsonDeserializationContext context) throws JsonParseException {
        return this.deserializer.deserialize(ele);
    }
}
