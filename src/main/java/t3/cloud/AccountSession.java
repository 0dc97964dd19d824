/*
 * Wraps a snapshot of the stored usage token as the signed-in account; getCurrent reads the token
 * store afresh on each call, so two calls can return sessions over different tokens. The name,
 * e-mail and licence fields all come from that one token.
 */
package t3.cloud;

import t3.app.AppContext;
import t3.common.license.AccessManagerLicense;
import t3.common.license.LicenseBuilder;
import t3.common.license.LicenseToken;
import t3.common.license.TokenStore;

/**
 * The Access Manager session of the signed-in account: there is one while a verified usage token
 * with licence info is stored and the Access Manager is on.
 */
public final class AccountSession {

    private final LicenseToken token;

    private AccountSession(LicenseToken token) {
        this.token = token;
    }

    /** The current session, or null when there is none. */
    public static AccountSession getCurrent() {
        // Checked first: with the Access Manager flag off there is never a session, whatever token
        // is stored.
        if (!AppContext.instance().isCloudEnabled()) {
            return null;
        }
        LicenseToken token = TokenStore.getInstance().readToken();
        return token != null && token.hasLicenseInfo() ? new AccountSession(token) : null;
    }

    /** The administered licence; its status comes from the application context. */
    public AccessManagerLicense getLicense() {
        // A new licence object is built on every call; the token's customer company fills both the
        // company and the administrator.
        return new LicenseBuilder()
                .withCustomerName(getFullName())
                .withCustomerEmail(getEmail())
                .withCustomerCompany(token.getCustomerCompany())
                .withAdministrator(token.getCustomerCompany())
                .withExpiration(token.getExpiresAt())
                .build();
    }

    public String getFullName() {
        return token.getCustomerName();
    }

    public String getEmail() {
        return token.getCustomerEmail();
    }
}
