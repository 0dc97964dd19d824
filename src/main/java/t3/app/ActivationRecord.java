/*
 * Answers whether the machine is activated by reading the stored usage token on each call to of,
 * and returns a record only while that token says activated.
 */
package t3.app;

import t3.common.license.LicenseToken;
import t3.common.license.TokenStore;

/**
 * The activation of a machine, as the verified usage token (fetched for this machine) records it.
 */
public final class ActivationRecord {

    private final String machineKey;

    private ActivationRecord(String machineKey) {
        this.machineKey = machineKey;
    }

    /** The record, or null when no verified token says the machine is activated. */
    public static ActivationRecord of(String machineKey) {
        LicenseToken token = TokenStore.getInstance().readToken();
        return token != null && token.isActivated() ? new ActivationRecord(machineKey) : null;
    }
}
