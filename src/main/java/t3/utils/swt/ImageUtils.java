/*
 * Makes a grey copy of an image on the first request, then returns that same copy for the same
 * image.
 */
package t3.utils.swt;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Grey versions of images, made once and disposed of with the display.
 */
public final class ImageUtils {

    /**
     * Keyed by object identity and never emptied, so each grey copy lives until the default
     * display is disposed.
     */
    private static final Map<Image, Image> GREY = new IdentityHashMap<>();

    private ImageUtils() {
    }

    /** The image in shades of grey; null for no image. */
    public static synchronized Image grayscale(Image image) {
        if (image == null || image.isDisposed()) {
            return null;
        }
        // If the image constructor throws, nothing is cached and the next call tries again.
        return GREY.computeIfAbsent(image, key -> {
            Image grey = new Image(Display.getDefault(), key, SWT.IMAGE_GRAY);
            Display.getDefault().disposeExec(grey::dispose);
            return grey;
        });
    }
}
