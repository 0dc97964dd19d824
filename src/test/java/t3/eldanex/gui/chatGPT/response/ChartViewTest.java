/*
 * Renders four chart specs that differ only in type through ChartView.renderChart, and one spec
 * with an unknown type through ChartView.render, into one shell. It then pumps the SWT event loop
 * until the four FxChartCanvas children hold a snapshot image, since the snapshots arrive later
 * through dispatched events. Each image is sampled for several colours, and the fifth child must
 * be a StyledText showing the refused spec.
 */
package t3.eldanex.gui.chatGPT.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.chatGPT.response.rendering.ChartView;
import t3.utils.gui.fx.chart.embed.swt.FxChartCanvas;

/** Each chart type of a spec is drawn (JavaFX on the SWT thread, a snapshot in an SWT canvas). */
class ChartViewTest {

    @Test
    void eachChartTypeIsDrawnAndABadSpecShowsItsText() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setLayout(new GridLayout());
        try {
            List<String> types = new ArrayList<>();
            for (String type : List.of("pie", "bar", "horizontalBar", "stackedBar")) {
                // The callback receives the recognised chart type, so the list records one
                // enum-style name per spec in render order; for example "horizontalBar" becomes
                // HORIZONTAL_BAR.
                ChartView.renderChart(shell, "{\"type\":\"" + type + "\",\"title\":\"Stock\",\"data\":"
                        + "[{\"label\":\"pen\",\"value\":1},{\"label\":\"ink\",\"value\":3}]}", types::add);
            }
            ChartView.render(shell, "{\"type\":\"donut\",\"data\":[]}");
            assertEquals(List.of("PIE", "BAR", "HORIZONTAL_BAR", "STACKED_BAR"), types);
            shell.setSize(500, 1400);
            shell.layout(true);

            // Waits at most ten seconds; the empty 50 ms timer wakes display.sleep so the deadline
            // and allDrawn are rechecked even when no other event comes.
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end && !allDrawn(shell)) {
                if (!display.readAndDispatch()) {
                    display.timerExec(50, () -> { });
                    display.sleep();
                }
            }
            assertTrue(allDrawn(shell), "every chart got its snapshot");
            for (var child : shell.getChildren()) {
                if (child instanceof FxChartCanvas canvas) {
                    ImageData image = canvas.getImage().getImageData();
                    Set<Integer> colours = new HashSet<>();
                    // Sampling every seventh pixel in both directions keeps the check cheap; more
                    // than three distinct pixel values rules out a blank or flat image.
                    for (int x = 0; x < image.width; x += 7) {
                        for (int y = 0; y < image.height; y += 7) {
                            colours.add(image.getPixel(x, y));
                        }
                    }
                    assertTrue(colours.size() > 3, "a chart is drawn, not a blank image");
                }
            }
            // Index 4 is the child after the four canvases, so this relies on children keeping
            // render order.
            assertTrue(shell.getChildren()[4] instanceof StyledText text && text.getText().contains("donut"));
        } finally {
            shell.dispose();
        }
    }

    /**
     * Counts canvases that already have an image; four matches the four valid specs, because the
     * donut spec yields a StyledText, not a canvas.
     */
    private static boolean allDrawn(Shell shell) {
        int drawn = 0;
        for (var child : shell.getChildren()) {
            if (child instanceof FxChartCanvas canvas && canvas.getImage() != null) {
                drawn++;
            }
        }
        return drawn == 4;
    }
}
