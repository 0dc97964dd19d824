/*
 * Loads each class-path image at most once into a static map, under a lock, and returns the same
 * Image on later calls.
 */
package t3.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Images read from class-path resources, each read once and shared, so callers must not dispose
 * them. A path with no resource has no image (null).
 */
public final class ImageCache {

    private static final Map<String, Image> CACHE = new HashMap<>();

    private ImageCache() {
    }

    public static synchronized Image getImage(String path) {
        if (!CACHE.containsKey(path)) {
            try (InputStream in = ImageCache.class.getResourceAsStream(path)) {
                // Caches null for a missing resource too, so the lookup is not repeated.
                // containsKey tells that case apart from a path not yet read.
                CACHE.put(path, in == null ? null : new Image(Display.getDefault(), in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return CACHE.get(path);
    }
}
