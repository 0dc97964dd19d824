/*
 * Holds one shared Jackson ObjectMapper that skips unknown JSON fields and maps the notices
 * service's JSON text to ApiResponse.
 */
package t3.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import t3.eldanex.gui.notices.push.model.ApiResponse;

/**
 * Reads the JSON answers of the program's online services with Jackson; fields the program does
 * not know are skipped.
 */
public final class JsonMapper {

    /**
     * Configured once at class load and never changed afterwards, so all threads can share it, as
     * Jackson allows. Without this setting, any new field in an answer would throw.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonMapper() {
    }

    /** The notices service's answer: its data, or its error. */
    public static ApiResponse parseApiResponse(String json) throws JsonProcessingException {
        return MAPPER.readValue(json, ApiResponse.class);
    }
}
