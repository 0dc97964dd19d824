/*
 * Converts text to its UTF-8 bytes.
 */
package t3.mongo.storage.entry;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the text of a stored entry as bytes (UTF-8).
 */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static byte[] encode(String text) {
        // "é" gives two bytes; null text throws NullPointerException.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
