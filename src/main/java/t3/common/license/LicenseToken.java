/*
 * Parses the licence extension once, in the constructor, into a Properties object. Every getter
 * then reads from it on demand, converting text to booleans, instants, dates or enums on each
 * call, so badly formed values fail at the getter rather than at construction. The two
 * certificates are held as given, for verification elsewhere.
 */
package t3.common.license;

import java.io.IOException;
import java.io.StringReader;
import java.time.Instant;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

import t3.common.lic2.Certificate3T;
import t3.utils.ProductEdition;

/**
 * A usage token: a certificate, with the chain that links it to the vendor's roots, whose licence
 * fields sit in one extension ({@link #LICENSE_INFO_OID}): a UTF-8 string in properties form
 * (licenseId, edition, expirationDate, issuedAt, expiresAt, refreshAt, machineStatus, customer and
 * seat fields, verification, and the true/false flags). A certificate without it has no licence
 * info. The fields are read as they are; only {@link LicenseTokenVerifier} vouches for them.
 */
public class LicenseToken {

    /** The extension that holds the licence fields (a UUID-based OID, arc 2.25). */
    public static final String LICENSE_INFO_OID = "2.25.159962559969021064635643789998756285605";

    private final Certificate3T tokenCertificate;
    private final Set<Certificate3T> certificateChain;
    /**
     * Filled only by the constructor. It stays empty when the certificate lacks the extension, and
     * every getter then returns its absent value.
     */
    private final Properties fields = new Properties();

    public LicenseToken(Certificate3T tokenCertificate, Set<Certificate3T> certificateChain) {
        this.tokenCertificate = tokenCertificate;
        this.certificateChain = certificateChain;
        // getExtensionValue returns the DER-encoded OCTET STRING that wraps the extension's
        // content, or null when the certificate lacks that extension.
        byte[] extension = tokenCertificate.getInner().getExtensionValue(LICENSE_INFO_OID);
        if (extension != null) {
            try {
                // The first unwrap yields the extension's content bytes. These are parsed as an
                // ASN.1 primitive, which the cast below needs to be a string type such as
                // UTF8String.
                ASN1Primitive value = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extension).getOctets());
                fields.load(new StringReader(((ASN1String) value).getString()));
            } catch (IOException | ClassCastException e) {
                // A wrong ASN.1 type or unreadable bytes reject the whole token instead of leaving
                // it without fields.
                throw new IllegalArgumentException("Malformed licence info in the token", e);
            }
        }
    }

    public boolean hasLicenseInfo() {
        // The presence of licenseId is the only test; other fields may still be missing.
        return fields.getProperty("licenseId") != null;
    }

    private boolean flag(String name) {
        // Only "true", in any letter case, counts; a missing or other value gives false.
        return Boolean.parseBoolean(fields.getProperty(name));
    }

    private Instant instant(String name) {
        String value = fields.getProperty(name);
        // Values must be ISO-8601 instant text; anything else throws DateTimeParseException from
        // the getter.
        return value == null ? null : Instant.parse(value);
    }

    public boolean isLicensed() {
        return flag("licensed");
    }

    public boolean isNonCommercial() {
        return flag("nonCommercial");
    }

    public boolean isEducational() {
        return flag("educational");
    }

    public boolean isTrial() {
        return flag("trial");
    }

    public boolean isActivated() {
        return flag("activated");
    }

    public boolean isPerpetual() {
        return flag("perpetual");
    }

    public boolean isGracePeriod() {
        return flag("gracePeriod");
    }

    public boolean isShortTerm() {
        return flag("shortTerm");
    }

    public boolean isExtended() {
        return flag("extended");
    }

    /** Whether the time to fetch a new token has come. */
    public boolean needsRefresh() {
        Instant refreshAt = getRefreshAt();
        // Uses the system clock, unlike License.getDaysRemaining. A token without refreshAt never
        // needs a refresh.
        return refreshAt != null && Instant.now().isAfter(refreshAt);
    }

    /** The edition the token grants, or null when it names none. */
    public ProductEdition getEdition() {
        String edition = fields.getProperty("edition");
        // valueOf needs the exact constant name; an unknown name throws IllegalArgumentException.
        return edition == null ? null : ProductEdition.valueOf(edition);
    }

    /** The edition as a set: empty when the token names none. */
    public EnumSet<ProductEdition> getEditions() {
        ProductEdition edition = getEdition();
        // Always an empty or one-element set, so a token never grants more than one edition.
        return edition == null ? EnumSet.noneOf(ProductEdition.class) : EnumSet.of(edition);
    }

    public LocalDate getExpirationDate() {
        String date = fields.getProperty("expirationDate");
        // Needs ISO local-date text; anything else throws DateTimeParseException from this getter.
        return date == null ? null : LocalDate.parse(date);
    }

    public Instant getExpiresAt() {
        return instant("expiresAt");
    }

    public Instant getIssuedAt() {
        return instant("issuedAt");
    }

    public Instant getRefreshAt() {
        return instant("refreshAt");
    }

    public String getMachineStatus() {
        return fields.getProperty("machineStatus");
    }

    public String getLicenseId() {
        return fields.getProperty("licenseId");
    }

    public String getCustomerName() {
        // The customer fields default to an empty string, whereas the seat, status and id getters
        // give null when absent.
        return fields.getProperty("customerName", "");
    }

    public String getCustomerEmail() {
        return fields.getProperty("customerEmail", "");
    }

    public String getCustomerCompany() {
        return fields.getProperty("customerCompany", "");
    }

    public String getRegisteredSeat() {
        return fields.getProperty("registeredSeat");
    }

    public String getCurrentSeat() {
        return fields.getProperty("currentSeat");
    }

    /** NEVER_VERIFIED when the token says nothing. */
    public VerificationStatus getVerificationStatus() {
        // A name that is not a constant of VerificationStatus throws IllegalArgumentException.
        return VerificationStatus.valueOf(fields.getProperty("verification", VerificationStatus.NEVER_VERIFIED.name()));
    }

    public Certificate3T getTokenCertificate() {
        return tokenCertificate;
    }

    public Set<Certificate3T> getCertificateChain() {
        // Returned as is, so callers share the set that was passed to the constructor.
        return certificateChain;
    }
}
