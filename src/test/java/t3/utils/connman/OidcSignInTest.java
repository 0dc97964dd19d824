package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.writers.LogEntryValue;
import org.pmw.tinylog.writers.Writer;

import com.google.gson.JsonParser;
import com.mongodb.MongoCredential;

import stubs.mongo.MongoStandIn;
import stubs.oidc.IdentityProviderStandIn;
import t3.common.oidc.OidcTokenCache;

/**
 * The sign-in callback a MONGODB-OIDC connection gives the driver, against the identity provider
 * stand-in. Where a person would use the browser, the test follows the authorization URL the
 * sign-in logs with an HTTP client. The token cache's setting is read from ~/.eldanex, so
 * user.home points at a temporary folder.
 */
class OidcSignInTest {

    private static final String AUTHORIZATION_URL = "OIDC Authorization URL: ";

    @TempDir
    static Path home;
    private static String savedHome;
    private static IdentityProviderStandIn provider;

    /** The redirects the "browser" followed. */
    private final List<String> followed = new ArrayList<>();
    private final Writer browser = new Writer() {
        private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

        @Override
        public Set<LogEntryValue> getRequiredLogEntryValues() {
            return EnumSet.of(LogEntryValue.MESSAGE);
        }

        @Override
        public void init(Configuration configuration) {
        }

        /** Opens the authorization URL, then the redirect back to the program's local server. */
        @Override
        public void write(LogEntry entry) throws Exception {
            if (entry.getMessage() != null && entry.getMessage().startsWith(AUTHORIZATION_URL)) {
                String redirect = get(entry.getMessage().substring(AUTHORIZATION_URL.length()))
                        .headers().firstValue("Location").orElseThrow();
                get(redirect);
                followed.add(redirect);
            }
        }

        private HttpResponse<String> get(String url) throws Exception {
            return http.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).build(),
                    HttpResponse.BodyHandlers.ofString());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeAll
    static void startTheProvider() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        provider = new IdentityProviderStandIn(0);
    }

    @AfterAll
    static void stopTheProvider() {
        provider.close();
        System.setProperty("user.home", savedHome);
    }

    @BeforeEach
    void openTheBrowser() {
        Configurator.currentConfig().addWriter(browser).activate();
    }

    @AfterEach
    void closeTheBrowser() {
        Configurator.currentConfig().removeWriter(browser).activate();
    }

    @Test
    void signInByCodeHandsTheProvidersTokenToTheDriver() throws Exception {
        try (MongoStandIn server = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(server.getUri() + "/?authMechanism=MONGODB-OIDC&authMechanismProperties=ISSUER:"
                    + provider.getIssuer() + ",CLIENT_ID:eldanex-test");
            Connection connection = assertTimeoutPreemptively(Duration.ofSeconds(60),
                    () -> ConnectionManager.getInstance().connect(info));
            String token = OidcTokenCache.getInstance().get(info).getAccessToken();
            assertEquals(provider.getIssuer(), claims(token).get("iss").getAsString());
            assertEquals("eldanex-test", claims(token).get("aud").getAsString());
            assertEquals(1, followed.size());
            ConnectionManager.getInstance().disconnect(connection);
        }
    }

    @Test
    void aRefreshTokenFromTheDriverGivesNewTokensWithoutTheBrowser() {
        ConnectionInfo info = oidcConnection();
        MongoCredential.OidcCallbackResult first = signIn(info, null);
        MongoCredential.OidcCallbackResult refreshed = signIn(info, first.getRefreshToken());
        assertNotEquals(first.getAccessToken(), refreshed.getAccessToken());
        assertNotEquals(first.getRefreshToken(), refreshed.getRefreshToken());
        assertEquals(1, followed.size());
    }

    /** A connection whose URI names the client; the server names the provider. */
    private static ConnectionInfo oidcConnection() {
        ConnectionInfo info = new ConnectionInfo();
        info.setUri("mongodb://localhost:27017/?authMechanism=MONGODB-OIDC&authMechanismProperties=CLIENT_ID:eldanex-test");
        return info;
    }

    /** Calls the callback the connection gives the driver, as the driver would. */
    private static MongoCredential.OidcCallbackResult signIn(ConnectionInfo info, String refreshToken) {
        MongoCredential credential = new Connection(info).oidcCredential(info.toConnectionString().getCredential());
        MongoCredential.OidcCallback callback = credential.getMechanismProperty(MongoCredential.OIDC_HUMAN_CALLBACK_KEY, null);
        MongoCredential.OidcCallbackContext context = new MongoCredential.OidcCallbackContext() {
            @Override
            public String getUserName() {
                return null;
            }

            @Override
            public Duration getTimeout() {
                return Duration.ofMinutes(1);
            }

            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public MongoCredential.IdpInfo getIdpInfo() {
                return new MongoCredential.IdpInfo() {
                    @Override
                    public String getIssuer() {
                        return provider.getIssuer();
                    }

                    @Override
                    public String getClientId() {
                        return null;
                    }

                    @Override
                    public List<String> getRequestScopes() {
                        return List.of();
                    }
                };
            }

            @Override
            public String getRefreshToken() {
                return refreshToken;
            }
        };
        return assertTimeoutPreemptively(Duration.ofSeconds(60), () -> callback.onRequest(context));
    }

    private static com.google.gson.JsonObject claims(String jwt) {
        String payload = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8);
        return JsonParser.parseString(payload).getAsJsonObject();
    }
}
