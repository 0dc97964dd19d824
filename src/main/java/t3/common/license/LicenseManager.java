/*
 * Ties a TokenStore to an AccountClient. refresh fetches a token, persists it and records the
 * attempt time. getLicense, isLicensed and the customer getters reread the stored token on every
 * call. start and stop hand scheduling to RefreshScheduler. failureCount exists only in memory,
 * counts refresh failures since the last success, and is reported through getLicenseState.
 */
package t3.common.license;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseProvider;
import t3.common.license.activation.AccountClient;
import t3.common.license.activation.ActivationException;
import t3.common.license.activation.ActivationRequest;
import t3.utils.AppInfo;

public class LicenseManager implements LicenseProvider {

    private final TokenStore tokenStore;
    private final AccountClient tokenFetcher;
    private static LicenseManager instance;
    /**
     * Count of consecutive failed refreshes; it is reset to zero after each successful fetch and
     * is not persisted.
     */
    private int failureCount = 0;

    /**
     * Creates the shared instance lazily; the method is synchronized so concurrent first callers
     * get one instance.
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager(TokenStore.getInstance(), new AccountClient());
        }
        return instance;
    }

    /**
     * Package-private, letting code in this package supply its own store and client.
     */
    LicenseManager(TokenStore tokenStore, AccountClient tokenFetcher) {
        this.tokenStore = tokenStore;
        this.tokenFetcher = tokenFetcher;
    }

    @Override
    public void start() {
        // Five minutes normally, thirty seconds in debug mode.
        Duration refreshInterval = Duration.ofMinutes(5);

        if (AppInfo.isDebugMode()) {
            refreshInterval = Duration.ofSeconds(30);
        }

        RefreshScheduler.instance().schedule(refreshInterval);
    }

    @Override
    public void stop() {
        RefreshScheduler.instance().stop();
    }

    public License getLicense() {
        LicenseToken token = tokenStore.readToken();

        // Both a missing token and one without license info map to UNLICENSED before construction
        // is attempted.
        if (token == null) {
            return License.UNLICENSED;
        } else if (token.hasLicenseInfo() == false) {
            return License.UNLICENSED;
        }

        // Any exception from construction is logged and also treated as unlicensed.
        try {
            return new AccountLicense(token);
        } catch (Exception e) {
            Logger.error(e);
            return License.UNLICENSED;
        }
    }

    public void clearLicense() {
        // Saving null clears both token properties; the last refresh time is kept.
        tokenStore.saveToken(null);
    }

    @Override
    public void refresh() {
        // -1 selects the default timeout in the overload.
        refresh(-1);
    }

    @Override
    public void refresh(int timeout) {
        // Any non-positive value, such as 0 or -1, becomes 30 * 1000, i.e. 30000.
        if (timeout <= 0) {
            timeout = 30 * 1000;
        }
        try {
            LicenseToken token = tokenFetcher.fetch(timeout);
            tokenStore.saveToken(token);
            failureCount = 0;
        } catch (Exception e) {
            Logger.warn(e, "Failed to install license");
            ++failureCount;
        }
        // Recorded after both success and failure; getLicenseState compares it with the token's
        // issue time.
        tokenStore.saveLastRefreshAttempt(Instant.now());
    }

    public LicenseUsageState getLicenseState() {
        LicenseToken token = tokenStore.readToken();
        Instant lastRefreshAttempt = tokenStore.getLastRefreshAttempt();
        // True only when a token with license info exists, a refresh was attempted after that
        // token was issued, and the token's refresh time has already passed.
        boolean needsRefresh = token != null && lastRefreshAttempt != null && lastRefreshAttempt.isAfter(token.getIssuedAt()) && Instant.now().isAfter(token.getRefreshAt()) && token.hasLicenseInfo();
        Duration timeUntil;
        if (token != null) {
            // Negative once expiresAt has passed; zero when no token is stored.
            timeUntil = Duration.between(Instant.now(), token.getExpiresAt());
        } else {
            timeUntil = Duration.ZERO;
        }
        return new LicenseUsageState(needsRefresh, timeUntil, failureCount);
    }

    public boolean isLicensed() {
        LicenseToken token = tokenStore.readToken();
        return token != null && token.isLicensed();
    }

    public String getCustomerEmail() {
        LicenseToken token = tokenStore.readToken();
        return token != null ? token.getCustomerEmail() : "";
    }

    public String getCustomerCompany() {
        LicenseToken token = tokenStore.readToken();
        return token != null ? token.getCustomerCompany() : "";
    }

    public void activate(String email, String password, String cliActivationMachineIdArgument)
            throws ActivationException, IOException {
        ActivationRequest request = new ActivationRequest(email, password, cliActivationMachineIdArgument);
        // Submits with a fresh AccountClient; if submit throws, refresh is never reached. refresh
        // swallows its own errors, so activate can return normally even when no token was saved.
        new AccountClient().submit(request);
        refresh();
    }
}
