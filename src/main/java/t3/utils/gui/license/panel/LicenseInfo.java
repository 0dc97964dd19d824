/*
 * Holds what a profile summary displays. The package-private constructor sets every field once,
 * and the public getters only read them; getSubtitle is the only getter that combines two fields.
 */
package t3.utils.gui.license.panel;

import java.util.List;

import t3.common.license.License;

/**
 * The account and licences a profile summary shows: e-mail, company, full name, whether an
 * account is known, and the active licences.
 */
public class LicenseInfo {
    final String email;
    final String company;
    final String name;
    final boolean hasAccount;
    final List licenses;

    LicenseInfo(String email, String company, String name, boolean hasAccount, List licenses) {
        this.email = email;
        this.company = company;
        this.name = name;
        this.hasAccount = hasAccount;
        this.licenses = licenses;
    }

    public String getFullName() {
        return name;
    }

    /** The e-mail, with the company in brackets when one is known. */
    public String getSubtitle() {
        // A null company and an empty company both give the bare e-mail; with company X the result
        // is the e-mail followed by " (X)".
        return company == null || company.isEmpty() ? email : email + " (" + company + ")";
    }

    @SuppressWarnings("unchecked")
    public List<License> getLicenses() {
        return licenses;
    }

    /** Whether an account is known, so the card shows its name and e-mail. */
    public boolean isSignedIn() {
        return hasAccount;
    }
}
