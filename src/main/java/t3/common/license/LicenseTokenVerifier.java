/*
 * Checks that a LicenseToken's certificate chains to a trusted root, using the token certificate
 * plus its bundled chain as candidate intermediates. verify fixes the roots to two built-in ones,
 * while verifyChain accepts any root set. Any GeneralSecurityException is turned into a
 * LicenseException.
 */
package t3.common.license;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateChainVerifier;
import t3.utils.AppInfo;

public class LicenseTokenVerifier {

    public static void verify(LicenseToken token) throws LicenseException {
        verifyChain(token, Set.of(TrustedRoots.getRootA(), TrustedRoots.getRootB()));
    }

    public static void verifyChain(LicenseToken token, Set trustedRoots) throws LicenseException {
        try {
            Set intermediates = new HashSet<>();
            // The token certificate joins its own chain in a Set, so duplicates collapse.
            intermediates.add(token.getTokenCertificate().getInner());
            intermediates.addAll(collectCertificates(token));

            CertificateChainVerifier.verifyChain(trustedRoots, intermediates, token.getTokenCertificate().getInner());
        } catch (GeneralSecurityException e) {
            // Debug mode keeps the underlying cause; otherwise only a generic message is exposed.
            if (AppInfo.isDebugMode()) {
                throw new LicenseException(e);
            } else {
                throw new LicenseException("Invalid token");
            }
        }
    }

    public static Set collectCertificates(LicenseToken t3UsageToken) {
        return t3UsageToken.getCertificateChain().stream().map(Certificate3T::getInner).collect(Collectors.toSet());
    }
}
