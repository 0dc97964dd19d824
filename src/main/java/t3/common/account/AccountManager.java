/*
 * Exposes the local account by reading the stored usage token on every call; nothing is cached, so
 * the answers follow the token store.
 */
package t3.common.account;

import t3.cloud.AccountService;
import t3.common.license.LicenseToken;
import t3.common.license.TokenStore;

/**
 * The local account service: the account is the customer of the stored, verified usage token.
 */
public final class AccountManager implements AccountService {

    public static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    /** The account's details, or null when no verified token with licence info is stored. */
    public AccountDetails getAccountDetails() {
        LicenseToken token = TokenStore.getInstance().readToken();
        // Both the token and its licence info must be present; if either is missing the result is
        // null.
        return token != null && token.hasLicenseInfo() ? new AccountDetails(token.getCustomerName(), token.getCustomerEmail()) : null;
    }

    /** The e-mail of the verified account's customer, or null when no such token is stored. */
    public String getCurrentUserEmail() {
        LicenseToken token = TokenStore.getInstance().readToken();
        return token != null && token.hasLicenseInfo() ? token.getCustomerEmail() : null;
    }

    /** Whether an account is signed in: a verified usage token is stored. */
    public static boolean isAuthenticated() {
        // Checks only verification, so it can be true while getAccountDetails returns null for a
        // verified token without licence info.
        return TokenStore.isVerified();
    }
}
