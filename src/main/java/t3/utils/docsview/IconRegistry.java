/*
 * Caches JavaFX images by key in a thread-safe map, loading each from a resource relative to this
 * class on its first lookup.
 */
package t3.utils.docsview;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;

/**
 * The JavaFX icons of the document views by key. The art is read once from "<key>.png" beside this
 * class; a key without art has no icon.
 */
public final class IconRegistry {

    private static final IconRegistry INSTANCE = new IconRegistry();

    private final Map<String, Optional<Image>> icons = new ConcurrentHashMap<>();

    private IconRegistry() {
    }

    public static IconRegistry getInstance() {
        return INSTANCE;
    }

    public Optional<Image> findIcon(String key) {
        // The empty Optional is cached too, so a key with no resource is not searched for again.
        return icons.computeIfAbsent(key, k -> Optional.ofNullable(IconRegistry.class.getResource(k + ".png"))
                .map(url -> new Image(url.toExternalForm())));
    }
}
