/*
 * Fetches push notifications over HTTP from the configured API base URL and turns the JSON reply
 * into a list. In fetchNotifications, a non-200 status, a parse failure or an error field in the
 * reply is caught as an exception and logged. It returns an empty list instead, so each poll can
 * finish.
 */
package t3.eldanex.gui.notices.push;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.common.net.http.HttpRequestBuilder;
import t3.common.net.http.HttpResponse;
import t3.eldanex.gui.notices.ApiConfig;
import t3.eldanex.gui.notices.push.model.ApiResponse;
import t3.utils.JsonMapper;

public class PushNotificationClient {
    private static final ApiConfig config = ApiConfig.INSTANCE;
    /**
     * Read once when the class loads; "/notifications" is appended on each fetch.
     */
    public static final String apiUrl = config.getPushNotificationsApiUrl();

    private final HttpRequestBuilder httpClient;

    public PushNotificationClient(HttpRequestBuilder httpClient) {
        this.httpClient = httpClient;
    }

    public List fetchNotifications() {
        try {
            HttpResponse response = httpClient.uri(new URI(apiUrl + "/notifications")).send();
            if (response.getStatusCode() == 200) {
                return parseNotifications(response.getBody());
            } else {
                throw new RuntimeException(response.getBody());
            }
        } catch (Exception e) {
            Logger.error("Exception while fetching notification message: " + e, e);
            return Collections.emptyList();
        }
    }

    /**
     * An error object in the parsed reply becomes an exception even when the HTTP status was 200;
     * otherwise the data list is returned as is.
     */
    public List parseNotifications(String json) throws JsonProcessingException {
        ApiResponse response = JsonMapper.parseApiResponse(json);
        if (response.getError() != null) {
            throw new RuntimeException("API error: " + response.getError().getMessage());
        } else {
            return response.getData();
        }
    }
}
