/*
 * Chart kinds named in JSON as pie, bar, horizontalBar and stackedBar; pie and stacked bar values
 * are turned into fractions of their total before drawing.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import com.fasterxml.jackson.annotation.JsonProperty;

import t3.utils.ScriptHostFunctions;

public enum ChartType implements ScriptHostFunctions {

    @JsonProperty("pie") PIE,
    @JsonProperty("bar") BAR,
    @JsonProperty("horizontalBar") HORIZONTAL_BAR,
    @JsonProperty("stackedBar") STACKED_BAR;

    public boolean needsNormalization() {
        return this == PIE || this == STACKED_BAR;
    }
}
