package t3.utils.gui.fx.chart;

import java.util.List;

/**
 * The values of a chart, in order.
 */
public record ChartData(List<ChartPoint> entries) {

    public static ChartData of(List<ChartPoint> entries) {
        return new ChartData(List.copyOf(entries));
    }
}
