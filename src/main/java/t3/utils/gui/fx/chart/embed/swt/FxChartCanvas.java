/*
 * Draws a JavaFX scene onto an SWT canvas as a still image. showScene stores the scene, and each
 * resize retakes the picture. Each snapshot lays the scene's root out at the canvas size, copies
 * its pixels into an SWT Image and asks for a repaint. The paint listener then only draws that
 * image. The SWT image is owned here: it is replaced on every snapshot and freed when the canvas
 * is disposed.
 */
package t3.utils.gui.fx.chart.embed.swt;

import java.nio.IntBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import app.ui.treeview.ScriptHost;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

/**
 * Shows a JavaFX scene inside SWT. No JavaFX-in-SWT bridge (javafx-swt) is served, so the scene's
 * root is laid out at the canvas's size and drawn as a snapshot image, taken again when the
 * canvas is resized or given a new scene. JavaFX runs on the SWT thread (see
 * {@link ScriptHost#startToolkit()}); the snapshot shows the scene, it does not take input.
 */
public class FxChartCanvas extends Canvas {
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 250;

    private Scene scene;
    private Image image;

    public FxChartCanvas(Composite parent, int style) {
        // DOUBLE_BUFFERED is added to any style the caller passes, which lets SWT paint the
        // replaced image without flicker.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        // Starts the toolkit before any scene is laid out or snapshotted, since snapshots need
        // JavaFX running.
        ScriptHost.startToolkit();
        addListener(SWT.Resize, e -> takeSnapshot());
        addListener(SWT.Paint, e -> {
            if (image != null) {
                e.gc.drawImage(image, 0, 0);
            }
        });
        addListener(SWT.Dispose, e -> disposeImage());
    }

    /** Shows the scene (called on the SWT thread, which is JavaFX's here). */
    public void showScene(Scene scene) {
        this.scene = scene;
        takeSnapshot();
    }

    /** The snapshot shown, or null before a scene is shown. */
    public Image getImage() {
        return image;
    }

    private void takeSnapshot() {
        // Resize events can arrive before a scene is shown or after disposal; both are ignored.
        if (scene == null || isDisposed()) {
            return;
        }
        Point size = getSize();
        // Before the canvas has been laid out its size is 0×0, so the snapshot falls back to
        // 400×250 rather than creating an empty image.
        int width = size.x > 0 ? size.x : DEFAULT_WIDTH;
        int height = size.y > 0 ? size.y : DEFAULT_HEIGHT;
        Parent root = scene.getRoot();
        // The root is sized, styled and laid out by hand because it is never shown in a window;
        // without these steps the snapshot would show an unstyled or unsized chart.
        root.resize(width, height);
        root.applyCss();
        root.layout();
        SnapshotParameters parameters = new SnapshotParameters();
        // Uses the scene's fill as the snapshot background, so the image matches the scene's
        // backdrop.
        parameters.setFill(scene.getFill());
        WritableImage snapshot = root.snapshot(parameters, new WritableImage(width, height));
        int[] argb = new int[width * height];
        snapshot.getPixelReader().getPixels(0, 0, width, height, PixelFormat.getIntArgbInstance(),
                IntBuffer.wrap(argb), width);
        // The 24-bit direct palette masks pick red, green and blue out of each ARGB int, so the
        // alpha byte is ignored and the image has no transparency.
        ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        for (int y = 0; y < height; y++) {
            // Copies one row at a time from the flat array: at width 400, row 2 starts at index
            // 800.
            data.setPixels(0, y, width, argb, y * width);
        }
        // The previous image is freed before being replaced, because SWT images hold native
        // resources that are not reclaimed by garbage collection.
        disposeImage();
        image = new Image(getDisplay(), data);
        redraw();
    }

    private void disposeImage() {
        if (image != null) {
            image.dispose();
            image = null;
        }
    }
}
