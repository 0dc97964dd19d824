/*
 * A single handler routes on the path, and the three maps link the steps: /authorize stores its
 * parameters under a code that /token removes, /device_authorization stores a request that /device
 * marks approved and the device grant then removes, and every token answer stores a single-use
 * refresh token.
 */
package stubs.oidc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for an OpenID Connect identity provider (a sign-in service), for trying the program's
 * MONGODB-OIDC sign-in and for its tests. On a loopback port it serves the discovery document, an
 * authorize endpoint that signs in one fixed user at once (no login page) and redirects to the
 * redirect_uri with a code, the token endpoint (authorization_code with its PKCE S256 check,
 * refresh_token, device_code), the device endpoints (/device_authorization; the user approves a
 * code at /device?user_code=...) and a logout page. Its ID and access tokens are JWTs it signs
 * itself (RS256, a key made at start). Everything lives only as long as the process. The port
 * comes from the system property "oidc.standin.port" (default 9090; 0 picks a free one), the
 * tokens' lifetime from "oidc.standin.tokenSeconds" (default 3600).
 *
 * Start it with: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.oidc.IdentityProviderStandIn -Dexec.classpathScope=test
 */
public final class IdentityProviderStandIn implements AutoCloseable {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String issuer;
    private final KeyPair key;
    private final long tokenSeconds = Long.getLong("oidc.standin.tokenSeconds", 3600);
    /** Authorization code -> the authorize request's parameters. */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** Refresh token -> client id. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Device code -> the device request's parameters, plus "approved" once the user approved it. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    public IdentityProviderStandIn(int port) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        issuer = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** The issuer URL a connection names. */
    public String getIssuer() {
        return issuer;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("Identity provider stand-in: " + exchange.getRequestMethod() + " " + path);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            switch (path) {
                case "/.well-known/openid-configuration":
                    json(exchange, 200, discovery());
                    break;
                case "/authorize":
                    authorize(exchange, query);
                    break;
                case "/token":
                    token(exchange, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "/device_authorization":
                    deviceAuthorization(exchange, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "/device":
                    approveDevice(exchange, query.get("user_code"));
                    break;
                case "/logout":
                    // Logout only shows this text and ignores post_logout_redirect_uri, which a
                    // provider with RP-initiated logout redirects to.
                    send(exchange, 200, "text/plain", "Signed out of client " + query.get("client_id"));
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not found");
            }
        } catch (GeneralSecurityException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private Map<String, Object> discovery() {
        Map<String, Object> doc = new HashMap<>();
        doc.put("issuer", issuer);
        doc.put("authorization_endpoint", issuer + "/authorize");
        doc.put("token_endpoint", issuer + "/token");
        doc.put("device_authorization_endpoint", issuer + "/device_authorization");
        doc.put("end_session_endpoint", issuer + "/logout");
        doc.put("response_types_supported", List.of("code"));
        doc.put("grant_types_supported", List.of("authorization_code", "refresh_token", "urn:ietf:params:oauth:grant-type:device_code"));
        doc.put("code_challenge_methods_supported", List.of("S256"));
        doc.put("scopes_supported", List.of("openid", "offline_access"));
        doc.put("claims_supported", List.of("iss", "sub", "aud", "exp", "iat", "nonce"));
        // The document has no jwks_uri, which OpenID Connect discovery requires, so a client
        // cannot fetch the key that verifies these RS256 tokens.
        doc.put("id_token_signing_alg_values_supported", List.of("RS256"));
        return doc;
    }

    /** Signs the fixed user in and sends the browser back with a code (RFC 6749 4.1.2). */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirectUri = query.get("redirect_uri");
        if (redirectUri == null || !"S256".equals(query.get("code_challenge_method")) || query.get("code_challenge") == null) {
            send(exchange, 400, "text/plain", "redirect_uri and an S256 code_challenge are required");
            return;
        }
        String code = random();
        // Codes are kept until used and never expire, where a provider lets an unused
        // authorization code lapse after a short time.
        codes.put(code, query);
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                + (query.containsKey("state") ? "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8) : "");
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", "Redirecting to " + location);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException, GeneralSecurityException {
        String grant = String.valueOf(form.get("grant_type"));
        if (grant.equals("authorization_code")) {
            Map<String, String> request = codes.remove(String.valueOf(form.get("code")));
            if (request == null || !request.get("client_id").equals(form.get("client_id"))
                    || !request.get("redirect_uri").equals(form.get("redirect_uri"))) {
                error(exchange, "invalid_grant", "Unknown code, or another client or redirect_uri");
            } else if (form.get("code_verifier") == null || !request.get("code_challenge").equals(s256(form.get("code_verifier")))) {
                error(exchange, "invalid_grant", "The code_verifier does not match the code_challenge");
            } else {
                json(exchange, 200, tokens(request.get("client_id"), request.get("nonce")));
            }
        } else if (grant.equals("refresh_token")) {
            String clientId = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (clientId == null || !clientId.equals(form.get("client_id"))) {
                error(exchange, "invalid_grant", "Unknown refresh token");
            } else {
                json(exchange, 200, tokens(clientId, null));
            }
        } else if (grant.equals("urn:ietf:params:oauth:grant-type:device_code")) {
            Map<String, String> request = devices.get(String.valueOf(form.get("device_code")));
            if (request == null || !request.get("client_id").equals(form.get("client_id"))) {
                error(exchange, "invalid_grant", "Unknown device code");
            } else if (!request.containsKey("approved")) {
                error(exchange, "authorization_pending", "The user has not approved the code yet");
            } else {
                devices.remove(form.get("device_code"));
                json(exchange, 200, tokens(request.get("client_id"), request.get("nonce")));
            }
        } else {
            error(exchange, "unsupported_grant_type", grant);
        }
    }

    private void deviceAuthorization(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (form.get("client_id") == null) {
            error(exchange, "invalid_request", "client_id is required");
            return;
        }
        String deviceCode = random();
        String userCode = random().substring(0, 8).toUpperCase();
        form.put("user_code", userCode);
        devices.put(deviceCode, form);
        Map<String, Object> answer = new HashMap<>();
        answer.put("device_code", deviceCode);
        answer.put("user_code", userCode);
        answer.put("verification_uri", issuer + "/device");
        answer.put("verification_uri_complete", issuer + "/device?user_code=" + URLEncoder.encode(userCode, StandardCharsets.UTF_8));
        // The 600 seconds and the 2-second interval are only announced: a device code stays valid
        // until redeemed and faster polling never gets slow_down, unlike a device-flow provider,
        // which answers expired_token and slow_down.
        answer.put("expires_in", 600);
        answer.put("interval", 2);
        json(exchange, 200, answer);
    }

    /** Approves the device whose user code is given; without one, a form asks for it. */
    private void approveDevice(HttpExchange exchange, String userCode) throws IOException {
        if (userCode == null) {
            send(exchange, 200, "text/html", "<form>Code: <input name=\"user_code\"> <button>Approve</button></form>");
            return;
        }
        for (Map<String, String> request : devices.values()) {
            if (userCode.trim().equalsIgnoreCase(request.get("user_code"))) {
                request.put("approved", "true");
                send(exchange, 200, "text/plain", "Device approved: go back to the program");
                return;
            }
        }
        send(exchange, 404, "text/plain", "Unknown code");
    }

    /** A token response (RFC 6749 5.1) with a new ID, access and refresh token. */
    private Map<String, Object> tokens(String clientId, String nonce) throws GeneralSecurityException {
        // The requested scope is never looked at: every answer holds an ID token and a refresh
        // token, where an OpenID Connect provider gives an ID token only when the openid scope was
        // asked for.
        long now = Instant.now().getEpochSecond();
        Map<String, Object> claims = new HashMap<>();
        claims.put("iss", issuer);
        claims.put("sub", "standin-user");
        claims.put("aud", clientId);
        claims.put("iat", now);
        claims.put("exp", now + tokenSeconds);
        claims.put("jti", random());
        String accessToken = jwt(claims);
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        String refreshToken = random();
        refreshTokens.put(refreshToken, clientId);
        Map<String, Object> answer = new HashMap<>();
        answer.put("token_type", "Bearer");
        answer.put("access_token", accessToken);
        answer.put("id_token", jwt(claims));
        answer.put("refresh_token", refreshToken);
        answer.put("expires_in", tokenSeconds);
        return answer;
    }

    private String jwt(Map<String, Object> claims) throws GeneralSecurityException {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key.getPrivate());
        signature.update(signed.getBytes(StandardCharsets.US_ASCII));
        return signed + "." + base64.encodeToString(signature.sign());
    }

    private static String s256(String verifier) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void error(HttpExchange exchange, String error, String description) throws IOException {
        json(exchange, 400, Map.of("error", error, "error_description", description));
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", GSON.toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        IdentityProviderStandIn standIn = new IdentityProviderStandIn(Integer.getInteger("oidc.standin.port", 9090));
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        System.out.println("Identity provider stand-in: issuer " + standIn.getIssuer());
        Thread.currentThread().join();
    }
}
