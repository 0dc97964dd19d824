/*
 * Fluent wrapper around Apache's URIBuilder that adds query parameters or sets the path on a base
 * URL, turning checked URI syntax errors into RuntimeExceptions.
 */
package t3.common.oidc.server;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

public class UrlBuilder {

    private URIBuilder builder;

    public UrlBuilder(String baseUrl) {
        try {
            this.builder = new URIBuilder(baseUrl);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public UrlBuilder withMessage(String message) {
        // addParameter appends, so calling a with method twice yields the parameter twice.
        builder.addParameter("message", message);
        return this;
    }

    public UrlBuilder withType(String type) {
        builder.addParameter("type", type);
        return this;
    }

    public UrlBuilder withStatus(String status) {
        builder.addParameter("status", status);
        return this;
    }

    public String build() {
        try {
            return builder.build().toString();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public UrlBuilder withPath(String path) {
        // setPath replaces any path in the base URL instead of appending to it.
        builder.setPath(path);
        return this;
    }
}
