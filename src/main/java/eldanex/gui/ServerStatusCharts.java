/*
 * A background thread runs serverStatus on the admin database once a second and posts each answer
 * to the UI thread, where add turns it into one sample. The difference between two successive
 * opcounters documents, divided by the seconds between them, gives the operation rates, so the
 * first answer only sets the baseline. Samples, last and lastNanos are touched only on the UI
 * thread. paint splits the canvas into two charts, and polling stops when the canvas is disposed,
 * when the thread is interrupted, or at the first runtime failure, whose message is then shown in
 * red.
 */
package eldanex.gui;

import java.util.LinkedList;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.connman.config.ConnectionConfig;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;

/**
 * Server status charts: the server's serverStatus is read every second while the tab is open,
 * and the operations per second of each kind (from its opcounters) and the open connections are
 * drawn as lines over the last two minutes.
 */
final class ServerStatusCharts extends Canvas {

    /** The series: the opcounters fields, then the open connections. */
    static final String[] SERIES = {"insert", "query", "update", "delete", "getmore", "command", "connections"};
    /**
     * Indexed in step with SERIES and must be as long as it, or drawChart fails; connections
     * reuses blue but is drawn in its own chart.
     */
    private static final int[] COLOURS = {SWT.COLOR_BLUE, SWT.COLOR_DARK_GREEN, SWT.COLOR_DARK_YELLOW, SWT.COLOR_RED,
        SWT.COLOR_DARK_CYAN, SWT.COLOR_DARK_MAGENTA, SWT.COLOR_BLUE};
    /**
     * The first six SERIES entries are rates and index 6 is the connection count, which is why the
     * sample is filled in two steps.
     */
    private static final int OPERATIONS = 6;
    /**
     * At one sample a second, 120 samples make the two-minute window; the same number also fixes
     * the x spacing.
     */
    private static final int SAMPLES = 120;
    private static final long INTERVAL_MS = 1000;

    /** One value of each series a second, oldest first. */
    final LinkedList<double[]> samples = new LinkedList<>();
    /**
     * The previous answer, kept as the baseline for the next rate; null until the first answer
     * arrives.
     */
    private Document last;
    /**
     * Taken on the polling thread right after each answer, so a late asyncExec does not skew the
     * rates.
     */
    private long lastNanos;
    /**
     * Once set, it stays and is drawn on every paint.
     */
    private String error;

    private ServerStatusCharts(Composite parent) {
        // Double buffering keeps the once-a-second redraw from flickering.
        super(parent, SWT.DOUBLE_BUFFERED);
        setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        addPaintListener(e -> paint(e.gc));
    }

    /**
     * Opens the charts of the connection, or of one of its servers when server is set; selects
     * them when they are open.
     */
    static void open(AppWindow window, Connection connection, ConnectionConfig server) {
        // The key holds the connection key plus the server's display name (empty for the whole
        // connection), so each server gets its own tab and opening again only selects it.
        String key = connection.getKey() + "/" + (server == null ? "" : server.getDisplayName()) + "/serverStatusCharts";
        EditorTabFolder folder = window.tabFolder();
        EditorTab open = folder.findTab(key);
        if (open != null) {
            folder.selectTab(open);
            return;
        }
        EditorTab tab = new EditorTab(window.getActiveTab(), SWT.CLOSE);
        tab.setText("Server Status Charts" + (server == null ? "" : " of " + server.getDisplayName()));
        tab.setKey(key);
        ServerStatusCharts charts = new ServerStatusCharts(window.getActiveTab());
        tab.setControl(charts);
        folder.selectTab(tab);
        // The display is captured here, before the thread starts, so the thread can post to the UI
        // thread without touching a canvas that may already be disposed.
        Display display = charts.getDisplay();
        new NamedThread(() -> {
            Connection source = null;
            try {
                // With a server given, a separate connection is made to it and closed in the
                // finally block; the shared connection is never closed here.
                source = server == null ? connection : StatisticsTab.connectTo(connection, server);
                while (!charts.isDisposed()) {
                    Document status = source.getDatabase("admin").runCommand(new Document("serverStatus", 1));
                    long nanos = System.nanoTime();
                    // The tab may close while the command runs, so disposal is checked again; add
                    // checks once more, because disposal can also happen after the post.
                    if (!charts.isDisposed()) {
                        display.asyncExec(() -> charts.add(status, nanos));
                    }
                    // Each round takes one second plus the command's own time; the measured nanos
                    // keep the rates correct anyway.
                    Thread.sleep(INTERVAL_MS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                Logger.warn(e, "Reading the server status failed");
                if (!charts.isDisposed()) {
                    display.asyncExec(() -> charts.fail(e.getMessage()));
                }
            } finally {
                if (source != null && source != connection) {
                    source.close();
                }
            }
        }, "server-status-charts").start();
    }

    /** Takes a serverStatus answer: the operations since the last one, by second. */
    private void add(Document status, long nanos) {
        if (isDisposed()) {
            return;
        }
        // A missing opcounters document becomes an empty one, so every counter reads as 0.
        Document counters = status.get("opcounters", new Document());
        if (last != null) {
            Document before = last.get("opcounters", new Document());
            // Elapsed time is at least 1 ns, so it never divides by zero; for example, inserts of
            // 1500 then 1800, two seconds apart, give 300 / 2 = 150 per second.
            double seconds = Math.max(1, nanos - lastNanos) / 1e9;
            double[] sample = new double[SERIES.length];
            for (int i = 0; i < OPERATIONS; i++) {
                // A counter that went down gives 0 rather than a negative rate.
                sample[i] = Math.max(0, number(counters, SERIES[i]) - number(before, SERIES[i])) / seconds;
            }
            // The connection count is a level, not a counter, so it is stored as read rather than
            // differenced.
            sample[OPERATIONS] = number(status.get("connections", new Document()), "current");
            samples.add(sample);
            if (samples.size() > SAMPLES) {
                samples.removeFirst();
            }
            redraw();
        }
        // The baseline is replaced even on the first call, which draws nothing.
        last = status;
        lastNanos = nanos;
    }

    private void fail(String message) {
        if (!isDisposed()) {
            error = message;
            redraw();
        }
    }

    private static double number(Document document, String key) {
        // A missing key or a value that is not a number reads as 0.
        return document.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    private void paint(GC gc) {
        Rectangle area = getClientArea();
        // The top half shows the rates and the bottom half the connections; with an odd height,
        // the bottom half gets the extra pixel.
        int half = area.height / 2;
        drawChart(gc, new Rectangle(area.x, area.y, area.width, half), "Operations per second", 0, OPERATIONS);
        drawChart(gc, new Rectangle(area.x, area.y + half, area.width, area.height - half), "Connections", OPERATIONS,
                SERIES.length);
        if (error != null) {
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
            gc.drawText("Error: " + error, area.x + 40, area.y + 5, true);
        }
    }

    /** Draws the series from (inclusive) to (exclusive) in the box, scaled to their highest value. */
    private void drawChart(GC gc, Rectangle box, String title, int from, int to) {
        int margin = 40;
        // A 40-pixel margin on each side holds the axis labels, 25 pixels at the top hold the
        // title and 30 at the bottom hold the legend; a box too small for these draws nothing.
        Rectangle plot = new Rectangle(box.x + margin, box.y + 25, box.width - 2 * margin, box.height - 55);
        if (plot.width <= 0 || plot.height <= 0) {
            return;
        }
        // max starts at 1, so all-zero series need no division by zero and lie flat on the bottom
        // edge.
        double max = 1;
        for (double[] sample : samples) {
            for (int i = from; i < to; i++) {
                max = Math.max(max, sample[i]);
            }
        }
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        gc.drawText(title, plot.x, box.y + 5, true);
        gc.drawText(format(max), box.x + 2, plot.y, true);
        gc.drawText("0", box.x + 2, plot.y + plot.height - gc.getFontMetrics().getHeight(), true);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawRectangle(plot);
        int legendX = plot.x;
        for (int i = from; i < to; i++) {
            gc.setForeground(getDisplay().getSystemColor(COLOURS[i]));
            int[] points = new int[samples.size() * 2];
            int j = 0;
            for (double[] sample : samples) {
                // The newest sample is always at the right edge; for example, with 10 samples the
                // first sits at 110/119 of the width and the last at 119/119.
                points[2 * j] = plot.x + plot.width * (SAMPLES - samples.size() + j) / (SAMPLES - 1);
                // A value equal to max reaches the top of the plot, and 0 lies on its bottom edge.
                points[2 * j + 1] = plot.y + plot.height - (int) Math.round(sample[i] / max * plot.height);
                j++;
            }
            // A polyline needs at least two points, which is four ints.
            if (points.length >= 4) {
                gc.setLineWidth(2);
                gc.drawPolyline(points);
                gc.setLineWidth(1);
            }
            String legend = SERIES[i] + ": " + (samples.isEmpty() ? "-" : format(samples.getLast()[i]));
            gc.drawText(legend, legendX, plot.y + plot.height + 5, true);
            legendX += gc.textExtent(legend).x + 15;
        }
    }

    private static String format(double value) {
        // Whole numbers get grouping, so 1234 becomes "1,234", and other values get one decimal,
        // so 12.46 becomes "12.5"; the separators follow the default locale.
        return value % 1 == 0 ? String.format("%,d", (long) value) : String.format("%,.1f", value);
    }
}
