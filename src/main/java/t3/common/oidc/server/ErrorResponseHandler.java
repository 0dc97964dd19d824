/*
 * Turns any error Jetty reports into a redirect that carries the error text as a message query
 * parameter. It uses the cause's message when there is a cause and Jetty's message otherwise.
 */
package t3.common.oidc.server;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcHttpResponses;

public class ErrorResponseHandler extends ErrorHandler {

    private final ServerConfig config;

    public ErrorResponseHandler(ServerConfig config) {
        this.config = config;
    }

    @Override
    protected void generateResponse(Request request, Response response, int code, String message, Throwable cause, Callback callback) {
        Logger.error(message);
        Logger.error(cause);
        final String errorMessage = cause != null ? cause.getMessage() : message;
        final String location;
        // Embedded mode targets the local failure path, which AuthServer maps to ErrorPageHandler
        // to show the message; otherwise the remote base URL gets status=failure and type=oidc, as
        // in AuthServer.buildRedirect.
        if (config.isEmbedded())
            location = new UrlBuilder(config.getEmbeddedBaseUrl()).withPath(config.getFailurePath()).withMessage(errorMessage).build();
        else
            location = new UrlBuilder(config.getRemoteBaseUrl()).withStatus("failure").withType("oidc").withMessage(errorMessage).build();
        OidcHttpResponses.sendRedirect(response, callback, location);
    }
}
