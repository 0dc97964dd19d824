/*
 * Parses chart JSON into a type, an optional title and a list of labelled values. fromJson reads
 * the tree with one shared ObjectMapper, then extracts each field separately. A type that binds to
 * null, or an absent or empty data node, throws IllegalArgumentException, while malformed JSON or
 * elements that cannot be bound throw JsonProcessingException. ChartView treats either failure as
 * a cue to show the raw JSON instead.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import t3.utils.ScriptHostFunctions;

@JsonIgnoreProperties(ignoreUnknown = true)
public record ChartSpec(
        ChartType type,
        String title,
        List<DataEntry> data
) implements ScriptHostFunctions {

    /**
     * ObjectMapper is thread-safe once configured, so one static instance serves every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ChartSpec fromJson(final String json) throws JsonProcessingException {
        final JsonNode root = MAPPER.readTree(json);

        final ChartType type = parseType(root);
        final String title = parseTitle(root);
        final List<DataEntry> data = parseDataEntries(root);

        return new ChartSpec(
                type,
                title,
                data
        );
    }

    private static ChartType parseType(final JsonNode root) throws JsonProcessingException {
        // A type that binds to null is rejected here instead of surfacing later in the chart
        // switch.
        final ChartType type = MAPPER.treeToValue(root.get("type"), ChartType.class);
        if (null == type) {
            throw new IllegalArgumentException("Chart type is required");
        }
        return type;
    }

    private static String parseTitle(final JsonNode root) {
        final JsonNode titleNode = root.get("title");
        // A missing or JSON-null title yields null, which ChartView checks before setting a title;
        // any other node is converted with asText.
        if (null == titleNode || titleNode.isNull()) {
            return null;
        }
        return titleNode.asText();
    }

    private static List<DataEntry> parseDataEntries(final JsonNode root)
            throws JsonProcessingException {
        final JsonNode dataNode = root.get("data");
        // isEmpty is true for an empty array or object and also for a scalar node, so both "data":
        // [] and "data": 5 are rejected.
        if (null == dataNode || dataNode.isEmpty()) {
            throw new IllegalArgumentException("Chart data cannot be null or empty");
        }

        final List<DataEntry> entries = new ArrayList<>(dataNode.size());
        for (final JsonNode node : dataNode) {
            // Each element binds by its label and value properties, and any other fields are
            // ignored.
            entries.add(MAPPER.treeToValue(node, DataEntry.class));
        }

        return entries;
    }

    /**
     * One slice or bar: a label and its raw value before any normalisation.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public record DataEntry(
            @JsonProperty("label") String label,
            @JsonProperty("value") double value
    ) implements ScriptHostFunctions {
    }

}
