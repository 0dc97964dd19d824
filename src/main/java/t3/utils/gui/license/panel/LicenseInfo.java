package t3.utils.gui.license.panel;

import java.util.List;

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
}
