/*
 * Gives out one shared SWT image per ButtonKind, created on first request and kept for the life of
 * the program. Every public getter leads to load, which is synchronized and fills the cache
 * through create. create reads the PNG resource beside this class, or builds a transparent
 * placeholder when there is none.
 */
package t3.utils.gui.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Loads and caches the image of each {@link ButtonKind}. The art is read from "<kind name>.png"
 * beside this class; a kind without art gets a blank, fully transparent placeholder. Each image is
 * created once and shared, so callers must not dispose it. A null kind has no image.
 */
public final class IconLoader {

    /**
     * Edge length in pixels of the placeholder only; images read from a resource keep their own
     * size.
     */
    private static final int SIZE = 16;

    /**
     * Holds at most one image per kind. It is only touched inside the synchronized load, so
     * concurrent callers never create the same image twice.
     */
    private static final Map<ButtonKind, Image> CACHE = new EnumMap<>(ButtonKind.class);

    private IconLoader() {
    }

    public static synchronized Image load(ButtonKind kind) {
        if (kind == null) {
            return null;
        }
        // If create throws, computeIfAbsent stores nothing, so the next call for that kind tries
        // again.
        return CACHE.computeIfAbsent(kind, IconLoader::create);
    }

    /**
     * Each of these getters returns the same cached image as load, so the same rules apply: null
     * for a null kind, never dispose the result.
     */
    public static Image getImage(ButtonKind kind) {
        return load(kind);
    }

    public static Image loadIcon(ButtonKind kind) {
        return load(kind);
    }

    public static Image get(ButtonKind kind) {
        return load(kind);
    }

    /**
     * The icon drawn over a color swatch. Icons have transparent backgrounds, so the icon image
     * itself serves as the overlay.
     */
    public static Image getOverlay(ButtonKind kind) {
        return load(kind);
    }

    private static Image create(ButtonKind kind) {
        Display display = Display.getDefault();
        // getResourceAsStream with a relative name looks beside this class, so kind SAVE would
        // read "SAVE.png" from the same package.
        try (InputStream in = IconLoader.class.getResourceAsStream(kind.name() + ".png")) {
            if (in != null) {
                return new Image(display, in);
            }
        } catch (IOException e) {
            // A read failure, or a failure while closing the stream, surfaces as an unchecked
            // exception and the kind stays uncached.
            throw new UncheckedIOException(e);
        }
        Logger.debug("No art for icon {}, using a blank placeholder", kind);
        ImageData data = new ImageData(SIZE, SIZE, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
        // One alpha byte per pixel, 16 × 16 = 256 bytes, all left at zero, so every pixel of the
        // placeholder is fully transparent.
        data.alphaData = new byte[SIZE * SIZE];
        return new Image(display, data);
    }
}
