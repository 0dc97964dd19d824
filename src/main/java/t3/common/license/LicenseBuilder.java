/*
 * Collects customer, administrator and expiration values through chained setters that each return
 * the same builder. build() passes the builder itself to the AccessManagerLicense constructor,
 * which reads the values back. Fields left unset stay null. The customer getters are
 * package-private and final, while the administrator and expiration getters are public.
 */
package t3.common.license;

import java.time.Instant;

public class LicenseBuilder {

    private String administrator;
    private String customerName;
    private String customerEmail;
    private String customerCompany;
    private Instant expiration;

    public LicenseBuilder withCustomerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    public LicenseBuilder withCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
        return this;
    }

    public LicenseBuilder withCustomerCompany(String customerCompany) {
        this.customerCompany = customerCompany;
        return this;
    }

    public LicenseBuilder withExpiration(Instant expiration) {
        this.expiration = expiration;
        return this;
    }

    public LicenseBuilder withAdministrator(String administrator) {
        this.administrator = administrator;
        return this;
    }

    public String getAdministrator() {
        return administrator;
    }

    public Instant getExpiration() {
        return expiration;
    }

    /**
     * Each call creates a new license from the current values; setter calls made afterwards do not
     * change licenses already built.
     */
    public AccessManagerLicense build() {
        return new AccessManagerLicense(this);
    }

    final String getCustomerName() {
        return customerName;
    }

    final String getCustomerEmail() {
        return customerEmail;
    }

    final String getCustomerCompany() {
        return customerCompany;
    }
}
