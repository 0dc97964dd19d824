/*
 * Builds derived images and caches them in one static map. Swatches are keyed by colour-and-size
 * text, and compositions by the pair of images. Each new image is queued for disposal when the
 * display goes away.
 */
package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Icons made of others: a colour swatch, and an icon drawn over a background. Made images are kept
 * and disposed of with the display.
 */
public final class ImageComposer {

    private static final Map<Object, Image> CACHE = new HashMap<>();

    private ImageComposer() {
    }

    /** A rectangle of the colour, of the size. */
    public static synchronized Image swatch(Color color, int width, int height) {
        RGB rgb = color.getRGB();
        // Keys on the RGB and size rather than on the Color object, so equal colours share one
        // swatch.
        return CACHE.computeIfAbsent(rgb + "/" + width + "x" + height, key -> {
            Image image = new Image(Display.getDefault(), width, height);
            GC gc = new GC(image);
            gc.setBackground(color);
            gc.fillRectangle(0, 0, width, height);
            gc.dispose();
            // Disposal waits for the display to be disposed, because cached images are handed out
            // and must outlive any one caller.
            dispose(image);
            return image;
        });
    }

    /** The overlay drawn over the background at its top left corner. */
    public static synchronized Image compose(Image background, Image overlay) {
        if (overlay == null) {
            // A null overlay returns the background itself and adds nothing to the cache.
            return background;
        }
        return CACHE.computeIfAbsent(java.util.List.of(background, overlay), key -> {
            Image image = new Image(Display.getDefault(), background.getBounds());
            GC gc = new GC(image);
            gc.drawImage(background, 0, 0);
            gc.drawImage(overlay, 0, 0);
            gc.dispose();
            dispose(image);
            return image;
        });
    }

    private static void dispose(Image image) {
        Display.getDefault().disposeExec(image::dispose);
    }
}
