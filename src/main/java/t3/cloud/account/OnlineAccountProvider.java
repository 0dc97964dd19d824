/*
 * Forwards every lifecycle call to the shared LicenseManager instance, so starting, stopping and
 * refreshing this provider act on the one licence manager; refresh(timeout) passes the timeout
 * through unchanged.
 */
package t3.cloud.account;

import t3.cloud.AccountService;
import t3.common.license.LicenseManager;
import t3.common.license.LicenseProvider;

/**
 * The account and licence source when the Access Manager is on: the licences come through the
 * licence manager's usage token.
 */
public class OnlineAccountProvider implements AccountService, LicenseProvider {

    @Override
    public void start() {
        LicenseManager.getInstance().start();
    }

    @Override
    public void stop() {
        LicenseManager.getInstance().stop();
    }

    @Override
    public void refresh() {
        LicenseManager.getInstance().refresh();
    }

    @Override
    public void refresh(int timeout) {
        LicenseManager.getInstance().refresh(timeout);
    }
}
