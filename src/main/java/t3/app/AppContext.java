/*
 * A single shared instance answers questions about the Access Manager setup by reading live
 * sources on every call: the feature flags, the current account session and the stored usage
 * token. Nothing is cached, so each answer reflects the token store and the flags at the moment of
 * the call.
 */
package t3.app;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import t3.cloud.AccountSession;
import t3.common.license.LicenseToken;
import t3.common.license.TokenStore;
import t3.utils.FeatureFlags;

/**
 * The program's context for the Access Manager (an administered installation): whether it is on
 * (feature flag ACCESS_MANAGER), this machine's key, the signed-in account's session, and the
 * administered licence's id and expiry, which come from the stored, verified usage token.
 */
public final class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private AppContext() {
    }

    public static AppContext instance() {
        return INSTANCE;
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public boolean isCloudEnabled() {
        return FeatureFlags.ACCESS_MANAGER.isEnabled();
    }

    public boolean isSessionActive() {
        // True only when the Access Manager flag is on and a verified token with licence info is
        // stored, since AccountSession.getCurrent checks both.
        return AccountSession.getCurrent() != null;
    }

    /** Whether the session knows its account's e-mail. */
    public boolean hasAccountDetails() {
        AccountSession session = AccountSession.getCurrent();
        return session != null && StringUtils.isNotBlank(session.getEmail());
    }

    /** This machine's key: a UUID derived from the host and user names, the same on every run. */
    public String getMachineKey() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // Without a resolvable host name the key falls back to this fixed name, so it still
            // depends on the user name but no longer on the host.
            host = "localhost";
        }
        // nameUUIDFromBytes gives a name-based (version 3) UUID, so the same host and user always
        // give the same key; a missing user.name becomes the text "null".
        return UUID.nameUUIDFromBytes((host + "/" + System.getProperty("user.name")).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The licence id of the verified usage token, or null when there is none. */
    public String getLicenseId() {
        LicenseToken token = TokenStore.getInstance().readToken();
        return token == null ? null : token.getLicenseId();
    }

    /** When the verified usage token expires, or null when there is none. */
    public Instant getLicenseExpiry() {
        LicenseToken token = TokenStore.getInstance().readToken();
        return token == null ? null : token.getExpiresAt();
    }

    /** Whether Team Sharing is switched on (the feature flag TEAM_SHARING). */
    public boolean isTeamSharingEnabled() {
        return FeatureFlags.TEAM_SHARING.isEnabled();
    }
}
