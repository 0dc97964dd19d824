/*
 * An immutable pair of name and e-mail; the e-mail doubles as the user id, so two accounts with
 * the same e-mail have the same id.
 */
package t3.common.account;

/**
 * The signed-in account's name and e-mail.
 */
public class AccountDetails {

    private final String fullName;
    private final String email;

    public AccountDetails(String fullName, String email) {
        this.fullName = fullName;
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    /** The account's id with Team Sharing: its e-mail. */
    public String getUserId() {
        return email;
    }
}
