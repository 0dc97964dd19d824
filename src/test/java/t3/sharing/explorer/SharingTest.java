/*
 * Runs Team Sharing end to end against a TeamSharingStandIn server that trusts one root
 * certificate made by the test. One account creates a folder, shares a connection into it and
 * invites a second account as read-only; the second account accepts, then reads the folder, its
 * items and its members. keys() makes EC key pairs, and certificate() makes either a self-signed
 * CA or a token certificate signed by the issuer's key. token() wraps a token certificate and the
 * root into a LicenseToken. An account whose chain ends at an untrusted root is refused.
 */
package t3.sharing.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Date;
import java.util.List;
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
import org.junit.jupiter.api.Test;

import app.sharing.model.ConnectionType;
import app.sharing.model.ShareRecord;
import app.sharing.model.SharedFolder;
import stubs.sharing.TeamSharingStandIn;
import t3.common.lic2.Certificate3T;
import t3.common.license.LicenseToken;
import t3.sharing.ShareRole;

/**
 * Team Sharing through its stand-in, below the program's account check: each account's verified
 * usage token is made here with a trust chain of the test's own, which the stand-in is given.
 */
public class SharingTest {

    @Test
    void aSharedFolderListsItsItemsAndMembersForASecondAccount() throws Exception {
        KeyPair root = keys();
        X509Certificate rootCert = certificate("Root", root, null);
        // The root certificate handed to the server here is what later lets the two accounts in
        // and keeps the third out; try-with-resources shuts the server down when the test ends.
        try (TeamSharingStandIn standIn = new TeamSharingStandIn(0, Set.of(rootCert))) {
            // Both tokens are signed by the same root key and differ only in the e-mail written
            // into their license info.
            SharingClient ada = new SharingClient(standIn.getUrl(), token(root, rootCert, "ada@example.com"));
            SharingClient bob = new SharingClient(standIn.getUrl(), token(root, rootCert, "bob@example.com"));

            SharedFolder folder = ada.createSharedFolder("Shop team");
            ada.shareResource(folder.getId(), "Shop production", ConnectionType.MONGODB_CONNECTION, "mongodb://shop:27017");
            ada.inviteMember(folder.getId(), "bob@example.com", ShareRole.READONLY);
            // The invitation just sent is expected first in the list; true accepts it, after which
            // the folder appears in the second account's folder list.
            bob.answer("invitations", bob.listInvitations().get(0).getId(), true);

            SharedFolder bobs = bob.listFolders().get(0);
            assertEquals("Shop team", bobs.getName());
            assertEquals(ShareRole.READONLY, bobs.getRole());
            List<SharedResource> items = bob.getFolderItems(folder.getId());
            assertEquals("Shop production", items.get(0).getName());
            assertEquals("mongodb://shop:27017", items.get(0).getDetails().getLocation());
            List<String> members = bob.getMembers(folder.getId()).stream().map(ShareRecord::getOriginalEmail).toList();
            // containsAll rather than equality, so member order or extra members do not fail the
            // check; the list itself is the failure message.
            assertTrue(members.containsAll(List.of("ada@example.com", "bob@example.com")), members.toString());
            // a read-only member may not share into the folder
            assertThrows(IOException.class, () -> bob.shareResource(folder.getId(), "Mine", ConnectionType.MONGODB_CONNECTION, "mongodb://x"));

            KeyPair other = keys();
            // This chain is self-signed by a fresh key the server was never given, so even listing
            // folders must fail.
            SharingClient stranger = new SharingClient(standIn.getUrl(), token(other, certificate("Other", other, null), "eve@example.com"));
            assertThrows(IOException.class, stranger::listFolders);
        }
    }

    public static LicenseToken token(KeyPair root, X509Certificate rootCert, String email) throws Exception {
        // The token certificate names "Root" as issuer, matching the root certificate's subject,
        // so the two form a chain; its info carries customerEmail and verification lines.
        return new LicenseToken(new Certificate3T(certificate("Root", root, "customerEmail=" + email + "\nverification=VERIFIED")),
                Set.of(new Certificate3T(rootCert)));
    }

    public static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    /** A CA certificate of the issuer's own key when info is null, else a token certificate signed by it. */
    public static X509Certificate certificate(String issuer, KeyPair issuerKeys, String info) throws Exception {
        // A CA certificate is self-signed, so subject and issuer share a key pair; a token
        // certificate gets a fresh key.
        KeyPair subject = info == null ? issuerKeys : keys();
        Instant now = Instant.now();
        // A nanoTime serial differs between calls, and validity runs from a minute before to an
        // hour after now, so small clock drift does not reject it.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuer), BigInteger.valueOf(System.nanoTime()),
                Date.from(now.minusSeconds(60)), Date.from(now.plusSeconds(3600)), new X500Name("CN=" + (info == null ? issuer : "Token")),
                subject.getPublic());
        if (info == null) {
            // A critical basicConstraints extension marked CA lets the root sign token
            // certificates.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } else {
            builder.addExtension(new ASN1ObjectIdentifier(LicenseToken.LICENSE_INFO_OID), false, new DERUTF8String(info));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())));
    }
}
