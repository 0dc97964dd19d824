/*
 * Collects labelled values and display options through chained setters, then turns them into one
 * of four JavaFX chart types. Each build method fills the chart's data from the current entries,
 * labelling each point through label(). Each then ends in finish(), which applies the animation,
 * title and legend settings. Options only ever switch on, except the legend, and they stay set, so
 * one builder can make several charts with the same settings.
 */
package t3.utils.gui.fx.chart;

import java.util.List;
import java.util.Locale;

import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;

/**
 * Builds a JavaFX pie, bar, horizontal bar or stacked bar chart from labelled values. Shares
 * (pie, stacked bar) are given as fractions of 1 and shown as percentages; bars may show their
 * values in their labels.
 */
public class ChartBuilder {
    private final boolean animated;
    /**
     * Starts as an empty list, so building before any entries are given yields a chart with no
     * data rather than failing.
     */
    private List<ChartPoint> entries = List.of();
    private String title;
    private boolean legend;
    private boolean percentages;
    private boolean values;

    public ChartBuilder(boolean animated) {
        this.animated = animated;
    }

    public ChartBuilder title(String title) {
        this.title = title;
        return this;
    }

    public ChartBuilder withEntries(List<ChartPoint> entries) {
        this.entries = entries;
        return this;
    }

    public ChartBuilder withData(ChartData data) {
        return withEntries(data.entries());
    }

    public ChartBuilder showLegend() {
        legend = true;
        return this;
    }

    public ChartBuilder hideLegend() {
        legend = false;
        return this;
    }

    public ChartBuilder showPercentages() {
        percentages = true;
        return this;
    }

    public ChartBuilder showValues() {
        values = true;
        return this;
    }

    public PieChart buildPieChart() {
        PieChart chart = new PieChart();
        // The slice label is the full text from label(), so in percentage mode each slice name
        // carries its share, for example "Disk (25.0%)".
        entries.forEach(point -> chart.getData().add(new PieChart.Data(label(point), point.value())));
        return finish(chart);
    }

    public BarChart<String, Number> buildBarChart() {
        BarChart<String, Number> chart = new BarChart<>(new CategoryAxis(), new NumberAxis());
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        // All points go into one unnamed series, so each label is a category on the axis with one
        // bar.
        entries.forEach(point -> series.getData().add(new XYChart.Data<>(label(point), point.value())));
        chart.getData().add(series);
        return finish(chart);
    }

    public BarChart<Number, String> buildHorizontalBarChart() {
        BarChart<Number, String> chart = new BarChart<>(new NumberAxis(), new CategoryAxis());
        XYChart.Series<Number, String> series = new XYChart.Series<>();
        // The axes are swapped compared with buildBarChart: values run along the x axis and labels
        // along the y axis, which lays the bars out horizontally.
        entries.forEach(point -> series.getData().add(new XYChart.Data<>(point.value(), label(point))));
        chart.getData().add(series);
        return finish(chart);
    }

    /** One bar, each value a segment of it (a series of its own, named in the legend). */
    public StackedBarChart<String, Number> buildStackedBarChart() {
        StackedBarChart<String, Number> chart = new StackedBarChart<>(new CategoryAxis(), new NumberAxis());
        for (ChartPoint point : entries) {
            XYChart.Series<String, Number> series = new XYChart.Series<>();
            series.setName(label(point));
            // Every series uses the same category (the title, or "" when there is none), so all
            // segments stack on one bar. In percentage mode a share of 0.25 is drawn as 25, so the
            // bar reaches 100 when the shares add up to 1.
            series.getData().add(new XYChart.Data<>(title == null ? "" : title, percentages ? point.value() * 100 : point.value()));
            chart.getData().add(series);
        }
        return finish(chart);
    }

    private String label(ChartPoint point) {
        if (percentages) {
            // Percentage mode wins over value mode: with both on, 0.256 under "A" gives "A
            // (25.6%)". Locale.US keeps the decimal point a dot whatever the user's locale.
            return String.format(Locale.US, "%s (%.1f%%)", point.label(), point.value() * 100);
        }
        // With value mode on, 3.0 under "B" gives "B (3)"; with neither mode on, only the plain
        // label is shown.
        return values ? String.format(Locale.US, "%s (%s)", point.label(), format(point.value())) : point.label();
    }

    private static String format(double value) {
        // Whole numbers drop their fraction, so 3.0 prints "3" while 2.5 prints "2.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * Applies the settings common to every chart type. A null title leaves the chart without one,
     * and the legend stays hidden unless showLegend was called.
     */
    private <C extends Chart> C finish(C chart) {
        chart.setAnimated(animated);
        chart.setTitle(title);
        chart.setLegendVisible(legend);
        return chart;
    }
}
