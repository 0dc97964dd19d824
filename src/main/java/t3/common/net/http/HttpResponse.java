/*
 * Immutable status code and body of a finished request; it can be created only inside its package,
 * as HttpRequestBuilder.send does.
 */
package t3.common.net.http;

/**
 * An HTTP response's status code and body text.
 */
public final class HttpResponse {

    private final int statusCode;
    private final String body;

    HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    /**
     * Record-style aliases of the two getters that return the same values.
     */
    public int statusCode() {
        return statusCode;
    }

    public String body() {
        return body;
    }
}
