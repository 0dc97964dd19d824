/*
 * Turns a Java object into a JSON element; this is the writing half of a JsonConverter.
 */
package t3.utils.t;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface ToJsonFunction {
    JsonElement serialize(Object obj);
}
