/*
 * Renders a chart described by JSON into an SWT parent by embedding a JavaFX scene. In the calling
 * thread, which must be the SWT UI thread since it creates widgets, renderChart parses the spec,
 * normalises values, creates the FxChartCanvas host, reports the chart type and reads theme
 * colours. It then hands chart building to the JavaFX thread with Platform.runLater. A failure
 * before that hand-off adds a read-only text widget showing the raw JSON; a failure on the JavaFX
 * thread disposes the host and shows the same fallback on the SWT display thread.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.chatGPT.ChatTheme;
import t3.utils.gui.fx.chart.ChartBuilder;
import t3.utils.gui.fx.chart.ChartData;
import t3.utils.gui.fx.chart.ChartPoint;
import t3.utils.gui.fx.chart.ChartStyles;
import t3.utils.gui.fx.chart.embed.swt.FxChartCanvas;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;

/**
 * Represents a chart visualization for an AI response.
 * It encapsulates the parsing of chart data and the rendering of the chart using JavaFX.
 */
public final class ChartView {

	/**
	 * Height hint in pixels for the chart host; its width grabs the available space.
	 */
	private static final int CHART_HEIGHT = 250;

	private ChartView() {
	}

	/**
	 * Same as renderChart with no type callback.
	 */
	public static void render(Composite parent, String chartJson) {
		renderChart(parent, chartJson, null);
	}

	public static void renderChart(
		Composite parent,
		String chartJson,
		Consumer<String> chartTypeCallback
	) {
		try {
			ChartSpec spec = ChartSpec.fromJson(chartJson);
			boolean normalize = spec.type().needsNormalization();
			List<ChartPoint> chartData = toChartData(spec.data(), normalize);
			FxChartCanvas chartHost = new FxChartCanvas(parent, SWT.NONE);
			chartHost.setLayoutData(GridDataBuilder.builder()
					.grab(true, true)
					.hint(SWT.DEFAULT, CHART_HEIGHT)
					.build());
			// The callback receives the enum name, such as "HORIZONTAL_BAR", after the host exists
			// and before any JavaFX work.
			if (null != chartTypeCallback) {
				chartTypeCallback.accept(spec.type().name());
			}
			// Colours are resolved here, before runLater, so the JavaFX lambda captures only plain
			// RGB numbers and strings.
			RGB bgRgb = ChatTheme.BACKGROUND.getRGB();
			Color bgColor = Color.rgb(bgRgb.red, bgRgb.green, bgRgb.blue);
			String bgCssColor = String.format(
					"rgb(%d,%d,%d)", bgRgb.red, bgRgb.green, bgRgb.blue);
			// Theme text colour, with black as the default.
			String textCssColor = Theme.getColorOrDefault("text", "#000000");

			// Chart nodes and the Scene are built on the JavaFX application thread, and the host
			// widget then shows the finished scene.
			Platform.runLater(() -> {
				try {
					Region chart = buildChart(spec, chartData);
					ChartStyles.applyCss(chart, buildCss(bgCssColor, textCssColor));
					VBox layout = new VBox(chart);
					layout.setFillWidth(true);
					layout.setStyle("-fx-background-color: " + bgCssColor + ";");
					Scene scene = new Scene(layout, bgColor);
					chartHost.showScene(scene);
				} catch (Exception e) {
					Logger.warn(e, "Failed to build chart on JavaFX thread");
					// Disposing and creating SWT widgets must happen on the display thread, so the
					// fallback is posted back there; layout(true) makes the parent place the new
					// text.
					DisplayUtils.runOnDisplay(chartHost, (Runnable) () -> {
						chartHost.dispose();
						showFallbackText(parent, chartJson);
						parent.layout(true);
					});
				}
			});

		} catch (Exception e) {
			Logger.warn(e, "Failed to render chart from AI response");
			showFallbackText(parent, chartJson);
		}
	}

	/**
	 * With normalize, each value is divided by the sum, so values 1 and 3 become 0.25 and 0.75. If
	 * the total is zero or negative the raw values are kept, which avoids dividing by zero.
	 */
	static List<ChartPoint> toChartData(List<ChartSpec.DataEntry> entries, boolean normalize) {
		// Normalized charts show each value as a fraction of the total
		double total = normalize ? entries.stream()
				.mapToDouble(ChartSpec.DataEntry::value)
				.sum() : 0;
		List<ChartPoint> chartData = new ArrayList<>(entries.size());
		for (ChartSpec.DataEntry entry : entries) {
			double value = normalize && total > 0
					? entry.value() / total
					: entry.value();
			chartData.add(new ChartPoint(entry.label(), value));
		}
		return chartData;
	}

	/**
	 * PIE and STACKED_BAR take the entries with a legend and percentages; BAR and HORIZONTAL_BAR
	 * take the data with values shown and no legend. The switch expression has no default, so a
	 * new ChartType constant will not compile until it gets a case here.
	 */
	private static Region buildChart(ChartSpec spec, List<ChartPoint> chartData) {
		ChartData observableData = ChartData.of(chartData);
		ChartBuilder factory = new ChartBuilder(false);
		if (null != spec.title()) {
			factory.title(spec.title());
		}

		return switch (spec.type()) {
			case PIE -> factory
					.withEntries(observableData.entries())
					.showLegend().showPercentages()
					.buildPieChart();
			case BAR -> factory
					.withData(observableData)
					.hideLegend().showValues()
					.buildBarChart();
			case HORIZONTAL_BAR -> factory
					.withData(observableData)
					.hideLegend().showValues()
					.buildHorizontalBarChart();
			case STACKED_BAR -> factory
					.withEntries(observableData.entries())
					.showLegend().showPercentages()
					.buildStackedBarChart();
		};
	}

	private static String buildCss(String bgColor, String textColor) {
		// Grid lines use the theme's tertiary background colour; every other rule uses the passed
		// background and text colours.
		String gridColor = Theme.getColorOrDefault("tertiary-background", (String) null);
		StringBuilder css = new StringBuilder();
		css.append(".chart-plot-background { -fx-background-color: ").append(bgColor).append("; }\n");
		css.append(".chart { -fx-background-color: ").append(bgColor).append("; }\n");
		css.append(".chart-title { -fx-text-fill: ").append(textColor).append("; }\n");
		css.append(".axis { -fx-tick-label-fill: ").append(textColor).append("; }\n");
		css.append(".chart-horizontal-grid-lines { -fx-stroke: ").append(gridColor).append("; }\n");
		css.append(".chart-vertical-grid-lines { -fx-stroke: ").append(gridColor).append("; }\n");
		css.append(".chart-legend { -fx-background-color: ").append(bgColor).append("; }\n");
		css.append(".chart-legend-item { -fx-text-fill: ").append(textColor).append("; }\n");
		return css.toString();
	}

	/**
	 * Read-only wrapped text with no caret, so the raw JSON can be read but not edited; it grabs
	 * horizontal space only.
	 */
	private static void showFallbackText(Composite parent, String chartJson) {
		StyledText text = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP);
		text.setLayoutData(GridDataBuilder.builder()
				.grab(true, false)
				.align(4, 4)
				.build());
		text.setText(chartJson);
		text.setEditable(false);
		text.setCaret(null);
	}

}
