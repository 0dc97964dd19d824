/*
 * Sends every call through one HttpClient with a 30-second connect and request timeout and an
 * Accept: application/json header, posting forms as URL-encoded bodies. A status other than 200
 * never throws. Each method turns it into an error value instead: an OidcError inside the result
 * type, or an OidcFailure that holds the parsed error body or a text. Successful token responses
 * are parsed by hand into ItemType, with the expiry computed from now; the refresh grant keeps the
 * previous refresh token when none comes back. Transport failures propagate as IOException, except
 * in getProviderConfig and requestDeviceCode, which fold them into their results.
 */
package t3.common.oidc;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URIBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import t3.common.auth.oidc.model.DeviceTokenErrorResponse;
import t3.common.auth.oidc.model.ItemType;
import t3.common.auth.oidc.model.OidcError;
import t3.common.auth.oidc.model.OidcTokenInfo;
import t3.common.auth.oidc.model.SymbolDisplayPart;
import t3.common.auth.oidc.model.error.RefreshErrorResponse;

/**
 * Talks to an identity provider over HTTP: its discovery document, its token endpoint (code,
 * refresh token and device code grants), its device authorization endpoint and its logout URL.
 */
public class OidcClient {

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    /**
     * One client is shared by all calls of this instance; the JDK's HttpClient is thread-safe.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    private final Gson gson = new Gson();

    /** The provider's configuration, or one that holds the error when it can't be read. */
    public SymbolDisplayPart getProviderConfig(String issuer) {
        try {
            // A malformed issuer makes URI.create throw IllegalArgumentException, which the
            // RuntimeException catch turns into an error result.
            HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(issuer + OidcUtils.DISCOVERY_PATH)).GET());
            if (response.statusCode() != 200) {
                return new SymbolDisplayPart(new OidcError("The identity provider's configuration could not be read: " + describe(response)));
            }
            // A 200 body that is not valid JSON makes Gson throw, which is also caught below.
            return gson.fromJson(response.body(), SymbolDisplayPart.class);
        } catch (IOException | RuntimeException e) {
            return new SymbolDisplayPart(new OidcError("The identity provider's configuration could not be read: " + e));
        }
    }

    /** Trades the authorization code for tokens. */
    public ItemType exchangeCode(OidcTokenRequest request) throws IOException {
        // Transport errors propagate; only a reply other than 200 becomes an error ItemType.
        HttpResponse<String> response = post(request.getTokenEndpoint(), request.getForm());
        if (response.statusCode() != 200) {
            return new ItemType(new OidcError("The code exchange failed: " + describe(response)));
        }
        // The code grant is the first issue of tokens, so there is no earlier refresh token to
        // keep.
        return tokens(response.body(), null);
    }

    /**
     * Asks for new tokens with the refresh token: success holds an {@link ItemType}, failure a
     * {@link RefreshErrorResponse}. A provider that sends no new refresh token leaves the old one.
     */
    public OidcResult refreshToken(String clientId, String refreshToken, String tokenEndpoint) throws IOException {
        HttpResponse<String> response = post(tokenEndpoint,
                Map.of("grant_type", "refresh_token", "refresh_token", refreshToken, "client_id", clientId));
        if (response.statusCode() != 200) {
            // The provider's JSON error document becomes the failure's payload.
            return new OidcFailure(gson.fromJson(response.body(), RefreshErrorResponse.class));
        }
        // Passing the refresh token that was sent lets tokens keep it when the response has none.
        return new OidcSuccess(tokens(response.body(), refreshToken));
    }

    /** The end-session URL that signs the user out of the provider (OpenID Connect RP-Initiated Logout). */
    public String buildLogoutUrl(String clientId, String idTokenHint, String endSessionEndpoint) throws URISyntaxException {
        // URIBuilder encodes both parameters and keeps any query already on the endpoint.
        return new URIBuilder(endSessionEndpoint).addParameter("client_id", clientId)
                .addParameter("id_token_hint", idTokenHint).toString();
    }

    /** Asks for a device code: success holds an {@link OidcTokenInfo}, failure the error's text. */
    public OidcResult requestDeviceCode(DeviceCodeRequest request) {
        try {
            // IO and runtime exceptions, including a malformed endpoint, become failures instead
            // of propagating.
            HttpResponse<String> response = post(request.getDeviceEndpoint(), request.getForm());
            if (response.statusCode() != 200) {
                return new OidcFailure("The device code request failed: " + describe(response));
            }
            return new OidcSuccess(gson.fromJson(response.body(), OidcTokenInfo.class));
        } catch (IOException | RuntimeException e) {
            return new OidcFailure("The device code request failed: " + e);
        }
    }

    /** Polls for the device code's tokens: success holds an {@link ItemType}, failure a {@link DeviceTokenErrorResponse}. */
    public OidcResult pollDeviceToken(String clientId, String deviceCode, String tokenEndpoint) throws IOException {
        // RFC 8628 has the provider answer with an error while the user has not finished; that
        // arrives here as a failure carrying the error body, not as an exception.
        HttpResponse<String> response = post(tokenEndpoint, Map.of("grant_type",
                "urn:ietf:params:oauth:grant-type:device_code", "device_code", deviceCode, "client_id", clientId));
        if (response.statusCode() != 200) {
            return new OidcFailure(gson.fromJson(response.body(), DeviceTokenErrorResponse.class));
        }
        return new OidcSuccess(tokens(response.body(), null));
    }

    /** The token set of a token response (RFC 6749 5.1); the expiry counts from now. */
    private static ItemType tokens(String body, String formerRefreshToken) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        // expires_in counts seconds from the response; for example, 3600 gives an expiry one hour
        // after this line runs. Without it the expiry is unknown and stays null.
        Instant expiry = json.has("expires_in") ? Instant.now().plusSeconds(json.get("expires_in").getAsLong()) : null;
        String refreshToken = text(json, "refresh_token");
        // For example, a refresh response with only access_token and id_token keeps the refresh
        // token that was sent, while a code response with none gives null.
        return new ItemType(text(json, "id_token"), text(json, "access_token"),
                refreshToken == null ? formerRefreshToken : refreshToken, expiry);
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        // A missing member and a JSON null both give null.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private HttpResponse<String> post(String endpoint, Map<String, String> form) throws IOException {
        // Entries with a null value are left out rather than sent empty. Keys and values are
        // URL-encoded as UTF-8, so scope "openid email" becomes scope=openid+email.
        String body = form.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return send(HttpRequest.newBuilder(URI.create(endpoint)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    private HttpResponse<String> send(HttpRequest.Builder request) throws IOException {
        try {
            // The timeout set here limits the whole exchange, in addition to the client's connect
            // timeout.
            return http.send(request.timeout(TIMEOUT).header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag before translating, so callers further up can still see
            // the interruption while the method keeps its IOException contract.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for the identity provider");
        }
    }

    private static String describe(HttpResponse<String> response) {
        // Includes the full body, for example "HTTP 400 " followed by the provider's JSON.
        return "HTTP " + response.statusCode() + " " + response.body();
    }
}
