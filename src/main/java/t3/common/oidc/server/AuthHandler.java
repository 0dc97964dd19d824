/*
 * Handles the identity provider's redirect back to the local server. The query parameters go to an
 * AuthCodeHandler, which reads the outcome, completes its own future with it and picks the success
 * or failure URL the browser is then redirected to. getFuture exposes that outcome to the server's
 * caller.
 */
package t3.common.oidc.server;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.pmw.tinylog.Logger;

import t3.common.oidc.AuthFailure;
import t3.common.oidc.OidcHttpResponses;
import t3.common.oidc.auth.AuthCodeHandler;

public class AuthHandler extends AsyncHandler {

    private final AuthCodeHandler authorizer;

    public AuthHandler(UrlBuilder successRedirectBuilder, UrlBuilder failureRedirectBuilder) {
        this.authorizer = new AuthCodeHandler(successRedirectBuilder, failureRedirectBuilder);
    }


    @Override
    @SuppressFBWarnings(value="PERMISSIVE_CORS", justification = "This local connection with the browser involves no user data" )
    public boolean process(Request request, Response response, Callback callback) throws Exception {
        try {
            Fields queryString = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
            AuthFailure result = authorizer.readResult(queryString);
            authorizer.completeWith(result);
            OidcHttpResponses.sendRedirect(response, callback, authorizer.getRedirectUrl(result));
            return true;
        } catch (Exception e) {
            Logger.error(e);
            // On any error a failure result with a fixed message is passed to completeWith, and
            // the exception is rethrown so that Jetty's error handling, ErrorResponseHandler here,
            // also sees it.
            authorizer.completeWith(AuthFailure.create().withError("AuthorizationCode wasn't given from the IDP"));
            throw e;
        }
    }

    @Override
    public CompletableFuture getFuture() {
        return authorizer.getFuture();
    }
}
