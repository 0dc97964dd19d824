/*
 * Handles the redirect of one sign-in. readResult turns the query into an AuthFailure,
 * completeWith passes it to whoever holds getFuture, and getRedirectUrl picks the next page from
 * the same value. The future is made once per handler, so each handler serves one sign-in.
 */
package t3.common.oidc.auth;

import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.Fields;

import t3.common.oidc.AuthFailure;
import t3.common.oidc.server.UrlBuilder;

/**
 * Reads the identity provider's redirect (RFC 6749 4.1.2), hands its result to whoever waits for
 * the sign-in, and tells where the browser goes next: the success page, or the failure page with
 * the error.
 */
public class AuthCodeHandler {

    private final UrlBuilder successRedirect;
    private final UrlBuilder failureRedirect;
    private final CompletableFuture<AuthFailure> future = new CompletableFuture<>();

    public AuthCodeHandler(UrlBuilder successRedirect, UrlBuilder failureRedirect) {
        this.successRedirect = successRedirect;
        this.failureRedirect = failureRedirect;
    }

    /** The code and state, or the error and its description, of the redirect's query. */
    public AuthFailure readResult(Fields query) {
        // A success response carries code and state, and an error response carries error and
        // error_description; every field is read either way.
        return new AuthFailure(query.getValue("code"), query.getValue("state"), query.getValue("error"),
                query.getValue("error_description"));
    }

    /** Hands the result to the waiter; a later result is ignored. */
    public void completeWith(AuthFailure result) {
        future.complete(result);
    }

    public String getRedirectUrl(AuthFailure result) {
        // A blank error, not only a missing one, counts as success; the code itself is not checked
        // here.
        if (StringUtils.isBlank(result.getError())) {
            return successRedirect.build();
        }
        String description = result.getErrorDescription();
        // The message is the error alone or "error: description"; for example, access_denied with
        // description "denied by user" gives "access_denied: denied by user".
        return failureRedirect.withMessage(description == null ? result.getError() : result.getError() + ": " + description).build();
    }

    public CompletableFuture<AuthFailure> getFuture() {
        return future;
    }
}
