/*
 * Turns a JSON element into a Java object; this is the reading half of a JsonConverter.
 */
package t3.utils.t;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface FromJsonFunction {
    Object deserialize(JsonElement ele);
}
