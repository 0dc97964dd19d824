/*
 * Exercises the licence checks with no stored data: user.home is moved to a JUnit temporary folder
 * before all tests and restored after them. Certificates are built with Bouncy Castle from fresh
 * EC keys and wrapped in LicenseToken for the verifier and TokenStore. Two tests point
 * AccountClient at a local LicenseServerStandIn through a system property and drive LicenseManager
 * through activate and refresh. TokenStore instances are made by reflection so that each test gets
 * its own.
 */
package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.license.LicenseServerStandIn;
import t3.common.lic2.Certificate3T;
import t3.common.license.activation.AccountClient;
import t3.common.license.activation.ActivationException;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.storage.PropertyStore;

/** The licence checks, the token verifier and the licence-server client; ~/.eldanex is a temporary folder. */
class LicenseTest {

    @TempDir
    static Path home;
    /**
     * Kept so that restoreHome can put back the real home after the class.
     */
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
        // Two tests set the server property to a server that is closed when they end, so it is
        // cleared for later test classes.
        System.clearProperty(AccountClient.SERVER_PROPERTY);
    }

    @Test
    void withNothingStoredAGatedFeatureIsRefused() {
        // With the temporary home empty, the current licence is unlicensed and COLLECTION_TAB is
        // gated off.
        assertFalse(AppInfo.getCurrentLicense().isLicensed());
        assertFalse(AppInfo.hasFeature(Feature.COLLECTION_TAB));
    }

    @Test
    void aChainThatDoesNotLeadToTheTrustedRootsIsRefused() throws Exception {
        // Two independent self-signed roots; the token is signed by root A only, so checking
        // against root B alone must fail.
        KeyPair rootA = keys();
        KeyPair rootB = keys();
        X509Certificate rootACert = certificate("Root A", rootA, "Root A", rootA.getPrivate(), null);
        X509Certificate rootBCert = certificate("Root B", rootB, "Root B", rootB.getPrivate(), null);
        // The token's chain set holds root A, and its licence text "licenseId=L-1" makes
        // hasLicenseInfo true.
        LicenseToken token = new LicenseToken(new Certificate3T(certificate("Token", keys(), "Root A", rootA.getPrivate(), "licenseId=L-1")),
                Set.of(new Certificate3T(rootACert)));

        assertTrue(token.hasLicenseInfo());
        // verifyChain takes the trust roots as a parameter, so the test can choose them.
        assertDoesNotThrow(() -> LicenseTokenVerifier.verifyChain(token, Set.of(rootACert)));
        assertThrows(LicenseException.class, () -> LicenseTokenVerifier.verifyChain(token, Set.of(rootBCert)));
        // This build has no vendor roots, so no token verifies, and a stored one reads as none.
        assertThrows(LicenseException.class, () -> LicenseTokenVerifier.verify(token));
        // saveToken accepts the token even though it doesn't verify.
        TokenStore store = newTokenStore();
        store.saveToken(token);
        assertNull(store.readToken());
        assertFalse(TokenStore.isVerified());
    }

    @Test
    void theCrashReportFieldCarriesTheAccountLicence() throws Exception {
        KeyPair root = keys();
        LocalDate expiration = LocalDate.now().plusDays(30);
        // The licence text is newline-separated key=value lines. expirationDate is 30 days ahead
        // and expiresAt one hour ahead, so the licence is current; the chain set is empty.
        AccountLicense license = new AccountLicense(new LicenseToken(new Certificate3T(certificate("Token", keys(), "Root", root.getPrivate(),
                "licenseId=L-1\nedition=ENTERPRISE\nactivated=true\nexpirationDate=" + expiration + "\nexpiresAt=" + Instant.now().plusSeconds(3600))),
                Set.of()));

        // The text is pipe-separated: fixed leading fields, the state VALID, the activated flag,
        // the licence id, the expiration date in full English style, and "_" last.
        assertEquals("acc-v1|4|VALID|true|L-1|" + DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH).format(expiration) + "|_",
                license.toCrashReportEditionFieldText());
    }

    @Test
    void activationAgainstTheStandInIsRefusedWithTheClientsMessage() throws Exception {
        // The server's URL reaches AccountClient through SERVER_PROPERTY, which is set before the
        // client and the manager are built.
        try (LicenseServerStandIn standIn = new LicenseServerStandIn(0)) {
            System.setProperty(AccountClient.SERVER_PROPERTY, standIn.getUrl());
            LicenseManager manager = new LicenseManager(newTokenStore(), new AccountClient());

            // The refusal surfaces as an ActivationException whose message joins the client's
            // ACTIVATION_REFUSED text, the HTTP status 403 and the server's REFUSAL text.
            ActivationException refused = assertThrows(ActivationException.class, () -> manager.activate("ada@example.com", "secret", null));
            assertEquals(AccountClient.ACTIVATION_REFUSED + " (HTTP 403): " + LicenseServerStandIn.REFUSAL, refused.getMessage());
        }
    }

    @Test
    void aFailedRefreshIsCountedInTheUsageState() throws Exception {
        try (LicenseServerStandIn standIn = new LicenseServerStandIn(0)) {
            System.setProperty(AccountClient.SERVER_PROPERTY, standIn.getUrl());
            TokenStore store = newTokenStore();
            LicenseManager manager = new LicenseManager(store, new AccountClient());

            // The refresh fails without throwing: the failure count becomes 1, the attempt time is
            // recorded and the licence stays UNLICENSED.
            manager.refresh(5000);
            assertEquals(1, manager.getLicenseState().getFailureCount());
            assertTrue(store.getLastRefreshAttempt() != null);
            assertEquals(License.UNLICENSED, manager.getLicense());
        }
    }

    /** A token store of its own in the temporary home (the shared one may belong to another test). */
    private static TokenStore newTokenStore() throws Exception {
        // The constructor that takes a PropertyStore is not public, so it is opened by reflection.
        Constructor<TokenStore> constructor = TokenStore.class.getDeclaredConstructor(PropertyStore.class);
        constructor.setAccessible(true);
        return constructor.newInstance(PropertyStore.open("usage_token_store"));
    }

    private static KeyPair keys() throws Exception {
        // 256-bit EC keys match the SHA256withECDSA signer used in certificate.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    /** A CA certificate when licenceInfo is null, else a token certificate that carries it. */
    private static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey, String licenceInfo)
            throws Exception {
        Instant now = Instant.now();
        // Serial numbers come from System.nanoTime, so each certificate gets its own. Validity
        // runs from a minute ago to an hour ahead, so a newly made certificate is already valid.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuer), BigInteger.valueOf(System.nanoTime()),
                Date.from(now.minusSeconds(60)), Date.from(now.plusSeconds(3600)), new X500Name("CN=" + subject), subjectKeys.getPublic());
        if (licenceInfo == null) {
            // The critical CA basic constraint lets this certificate sign others in chain checks.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } else {
            // The licence text goes into a non-critical extension, as a UTF-8 string under the
            // token's OID.
            builder.addExtension(new ASN1ObjectIdentifier(LicenseToken.LICENSE_INFO_OID), false, new DERUTF8String(licenceInfo));
        }
        // Signing with the issuer's private key links the certificate to the root that made it.
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey)));
    }
}
