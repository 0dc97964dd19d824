/*
 * Builds a PKIX certification path with the JDK's CertPathBuilder. Each root becomes a trust
 * anchor, a selector fixes the target certificate, and the intermediates are offered through an
 * in-memory CertStore. The method returns normally when a path is built and otherwise lets the
 * builder's exception propagate.
 */
package t3.common.lic2;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Checks that a certificate chains, through the given intermediates, to one of the given roots
 * (PKIX: signatures, validity dates and CA constraints; no revocation lookup).
 */
public final class CertificateChainVerifier {

    private CertificateChainVerifier() {
    }

    /** Throws when no valid path leads from the certificate to a root, or when there is no root. */
    public static void verifyChain(Set<X509Certificate> roots, Set<X509Certificate> intermediates,
            X509Certificate certificate) throws GeneralSecurityException {
        // Anchors carry no name constraints. An empty roots set makes the PKIXBuilderParameters
        // constructor throw InvalidAlgorithmParameterException.
        Set<TrustAnchor> anchors = roots.stream().map(root -> new TrustAnchor(root, null)).collect(Collectors.toSet());
        X509CertSelector target = new X509CertSelector();
        target.setCertificate(certificate);
        PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, target);
        // With revocation off, no CRL or OCSP lookup happens, so a revoked certificate can still
        // pass.
        parameters.setRevocationEnabled(false);
        parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(intermediates)));
        // The built path is discarded; only whether build returns or throws matters.
        CertPathBuilder.getInstance("PKIX").build(parameters);
    }
}
