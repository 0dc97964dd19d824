package t3.utils.gui.fx.chart;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javafx.scene.Parent;

/**
 * Styles JavaFX nodes with CSS given as text.
 */
public final class ChartStyles {

    private ChartStyles() {
    }

    /** Adds the CSS text as a stylesheet of the node. */
    public static void applyCss(Parent node, String css) {
        node.getStylesheets().add("data:text/css;base64,"
                + Base64.getEncoder().encodeToString(css.getBytes(StandardCharsets.UTF_8)));
    }
}
