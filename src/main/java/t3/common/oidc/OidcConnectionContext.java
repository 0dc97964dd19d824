/*
 * Combines two sources for one MONGODB-OIDC sign-in: the connection's name and credential from
 * ConnectionInfo, and the driver's IdpInfo and refresh token from the callback context. Both are
 * captured at construction. Mechanism properties are read again on each call. SCOPES replaces the
 * server's requested scopes entirely, and NONCE and DEVICE_FLOW stay off unless the property reads
 * true.
 */
package t3.common.oidc;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

import com.mongodb.MongoCredential;

import t3.utils.connman.ConnectionInfo;

/**
 * The sign-in of a MONGODB-OIDC connection, as the driver asks for it. The connection's URI may
 * name the provider in its authMechanismProperties (ISSUER, CLIENT_ID, SCOPES separated by spaces,
 * DEVICE_FLOW:true, NONCE:true); what it leaves out comes from the server, through the driver.
 */
public class OidcConnectionContext implements OidcCallbackContext {

    private final String connectionName;
    private final MongoCredential settings;
    private final MongoCredential.IdpInfo server;
    private final String refreshToken;

    public OidcConnectionContext(ConnectionInfo info, MongoCredential.OidcCallbackContext driverContext) {
        this.connectionName = info.getDisplayName();
        this.settings = info.toConnectionString().getCredential();
        // May be null, and every use of server checks for that.
        this.server = driverContext.getIdpInfo();
        this.refreshToken = driverContext.getRefreshToken();
    }

    /** The refresh token the driver holds from the last sign-in, or null. */
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getConnectionName() {
        return connectionName;
    }

    @Override
    public List<String> getAdditionalScopes() {
        String scopes = setting("SCOPES");
        if (scopes != null) {
            // StringUtils.split splits on whitespace and drops empty parts, so "email  profile"
            // gives [email, profile]; Arrays.asList makes the list fixed-size.
            return Arrays.asList(StringUtils.split(scopes));
        }
        // With neither the property nor server info, null means no extra scopes.
        return server == null ? null : server.getRequestScopes();
    }

    @Override
    public String getClientId() {
        return setting("CLIENT_ID", MongoCredential.IdpInfo::getClientId);
    }

    @Override
    public String getIssuerUrl() {
        return setting("ISSUER", MongoCredential.IdpInfo::getIssuer);
    }

    @Override
    public boolean isNonceRequired() {
        // parseBoolean ignores case and gives false for null, so only "true" in any case enables
        // the nonce.
        return Boolean.parseBoolean(setting("NONCE"));
    }

    @Override
    public boolean isDeviceFlow() {
        return Boolean.parseBoolean(setting("DEVICE_FLOW"));
    }

    /** The browser ends on the result pages the local server serves. */
    @Override
    public boolean isEmbedded() {
        return true;
    }

    private String setting(String key) {
        // A property value that is not a string is converted with toString, so a boolean true
        // still reads as "true".
        Object value = settings.getMechanismProperty(key, null);
        return value == null ? null : value.toString();
    }

    /** The URI's value for the key, else the server's. */
    private String setting(String key, Function<MongoCredential.IdpInfo, String> fromServer) {
        String value = setting(key);
        // The URI's value wins even when the server also sends one; the server is asked only when
        // the property is absent.
        return value != null || server == null ? value : fromServer.apply(server);
    }
}
