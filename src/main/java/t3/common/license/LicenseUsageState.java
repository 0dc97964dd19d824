/*
 * Immutable snapshot built by LicenseManager.getLicenseState: whether a refresh is due, the time
 * left until token expiry, and the count of consecutive refresh failures.
 */
package t3.common.license;

import java.time.Duration;

public class LicenseUsageState {

    private final boolean needsRefresh;
    private final Duration timeUntilExpiry;
    private final int failureCount;

    public LicenseUsageState(boolean needsRefresh, Duration timeUntilExpiry, int failureCount) {
        this.needsRefresh = needsRefresh;
        this.timeUntilExpiry = timeUntilExpiry;
        this.failureCount = failureCount;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public Duration getTimeUntilExpiry() {
        return timeUntilExpiry;
    }
}
