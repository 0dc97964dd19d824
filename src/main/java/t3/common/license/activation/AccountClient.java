/*
 * Builds each request against a base address read from a system property, and sends it through one
 * shared HttpClient with a ten-second connect timeout. submit reports refusals as
 * ActivationException, while fetch reports both refusals and badly shaped answers as IOException.
 * fetch turns the two answer lines into Certificate3T objects and returns an unverified
 * LicenseToken.
 */
package t3.common.license.activation;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import t3.app.AppContext;
import t3.common.lic2.Certificate3T;
import t3.common.license.LicenseToken;

/**
 * Talks HTTP to the licence server, whose address is the system property "eldanex.license.server"
 * (default http://127.0.0.1:8470). POST /activate sends an activation as a form; GET
 * /token?machine=... fetches this machine's usage token, answered with the token certificate on
 * the first line and its chain (Base64, joined by ";") on the second. Any other answer than 200 is
 * a refusal, given to the caller with the server's reason.
 */
public class AccountClient {

    public static final String SERVER_PROPERTY = "eldanex.license.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8470";
    /** Start of the message of a refused activation. */
    public static final String ACTIVATION_REFUSED = "The licence server refused the activation";
    /** Start of the message of a refused token fetch. */
    public static final String TOKEN_REFUSED = "The licence server gave no usage token";

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /** Sends the activation; throws ActivationException when the server refuses it. */
    public void submit(ActivationRequest request) throws ActivationException, IOException {
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri("/activate"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(request.toFormBody())), 30_000);
        if (response.statusCode() != 200) {
            throw new ActivationException(refusal(ACTIVATION_REFUSED, response));
        }
    }

    /** Fetches this machine's token, waiting at most timeout milliseconds. */
    public LicenseToken fetch(int timeout) throws IOException {
        // The machine key is URL-encoded so that it is valid in the query string.
        String machine = ActivationRequest.encode(AppContext.instance().getMachineKey());
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri("/token?machine=" + machine)).GET(), timeout);
        // \R splits on any line break, so both CRLF and LF answers work. Trimming removes
        // surrounding blank space before the line count is checked.
        String[] lines = response.body().trim().split("\\R");
        // A 200 answer of the wrong shape is reported the same way as a refusal, with its body in
        // the message.
        if (response.statusCode() != 200 || lines.length != 2) {
            throw new IOException(refusal(TOKEN_REFUSED, response));
        }
        Set<Certificate3T> chain = new HashSet<>();
        for (String element : lines[1].split(";")) {
            // A malformed certificate throws IllegalArgumentException, which is not an IOException
            // and so reaches the caller unwrapped.
            chain.add(Certificate3T.fromBase64Encoded(element));
        }
        return new LicenseToken(Certificate3T.fromBase64Encoded(lines[0]), chain);
    }

    private HttpResponse<String> send(HttpRequest.Builder request, int timeout) throws IOException {
        try {
            // The timeout must be positive; zero or a negative value makes
            // HttpRequest.Builder.timeout throw IllegalArgumentException.
            return http.send(request.timeout(Duration.ofMillis(timeout)).build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that code further up the stack still sees the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for the licence server", e);
        } catch (IOException e) {
            // uri with an empty path gives the base address, so the message names the server that
            // was tried.
            throw new IOException("The licence server at " + uri("") + " did not answer", e);
        }
    }

    private static URI uri(String path) {
        // The property is read on every call, so a change at runtime takes effect on the next
        // request; a malformed value makes URI.create throw IllegalArgumentException.
        return URI.create(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + path);
    }

    private static String refusal(String what, HttpResponse<String> response) {
        return what + " (HTTP " + response.statusCode() + "): " + response.body().trim();
    }
}
