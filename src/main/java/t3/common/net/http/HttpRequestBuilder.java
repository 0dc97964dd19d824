/*
 * Collects a URI and headers and sends them as a GET through the builder's own HttpClient. It
 * returns the status and body as this package's HttpResponse. The same timeout limits both the
 * connection and the whole request. create and builder are aliases, as are uri and url, and a URI
 * must be set before send is called.
 */
package t3.common.net.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.time.Duration;

/**
 * Builds and sends a GET request with the JDK's HTTP client; the connection and the answer each
 * have 30 seconds.
 */
public final class HttpRequestBuilder {

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private final HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    private URI uri;
    /**
     * Keeps insertion order, so headers go out in the order they were added; setting a name again
     * keeps its first position but takes the later value.
     */
    private final java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();

    private HttpRequestBuilder() {
    }

    public static HttpRequestBuilder create() {
        return new HttpRequestBuilder();
    }

    public HttpRequestBuilder uri(URI uri) {
        this.uri = uri;
        return this;
    }

    /** Sends the request and waits for the whole answer. */
    public HttpResponse send() throws IOException, InterruptedException {
        // HttpRequest.newBuilder rejects a null URI, so calling send before uri or url fails here.
        HttpRequest.Builder builder = HttpRequest.newBuilder(uri).timeout(TIMEOUT).GET();
        headers.forEach(builder::header);
        HttpRequest request = builder.build();
        // Blocks until the body has been read as a string; exceeding the 30 seconds raises an
        // HttpTimeoutException, which is an IOException.
        java.net.http.HttpResponse<String> response = client.send(request, java.net.http.HttpResponse.BodyHandlers.ofString());
        return new HttpResponse(response.statusCode(), response.body());
    }

    /** Like {@link #create()}. */
    public static HttpRequestBuilder builder() {
        return create();
    }

    /** Like {@link #uri(URI)}. */
    public HttpRequestBuilder url(URI uri) {
        return uri(uri);
    }

    /** Sends the header with the request. */
    public HttpRequestBuilder header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
