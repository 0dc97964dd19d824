/*
 * Offers two root getters that both throw LicenseException with one fixed message. No certificate
 * is ever returned, so any caller that builds trust anchors from them fails before a path is
 * checked.
 */
package t3.common.license;

import java.security.cert.X509Certificate;

/**
 * The vendor's root certificates, to which every licence token must chain. They are not part of
 * this build, so there is no root to give: each getter refuses, and no token verifies.
 */
public final class TrustedRoots {

    private static final String NO_ROOTS = "The licence vendor's root certificates are not part of this build";

    private TrustedRoots() {
    }

    public static X509Certificate getRootA() {
        throw new LicenseException(NO_ROOTS);
    }

    public static X509Certificate getRootB() {
        throw new LicenseException(NO_ROOTS);
    }
}
