/*
 * Holds one share entry mapped to JSON through Gson annotations. When exposure is honored, name,
 * actualEmail and accepted are read but never written, while originalEmail, userId and right go
 * both ways. getEmail prefers the actual email and falls back to the original.
 */
package app.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import t3.sharing.ShareRole;

public class ShareRecord {
    /**
     * serialize = false lets Gson read this field from JSON but leaves it out when writing.
     */
    @Expose(serialize = false)
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("originalEmail")
    private String originalEmail;
    @Expose(serialize = false)
    @SerializedName("actualEmail")
    private String actualEmail;
    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("right")
    private ShareRole right;
    @Expose(serialize = false)
    @SerializedName("accepted")
    private boolean accepted;

    public ShareRecord() {
    }

    /**
     * Name becomes empty and actualEmail stays null, so getEmail returns the given email.
     */
    public ShareRecord(String email, ShareRole right) {
        this.originalEmail = email;
        this.name = "";
        this.right = right;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalEmail() {
        return this.originalEmail;
    }

    public void setOriginalEmail(String originalEmail) {
        this.originalEmail = originalEmail;
    }

    public String getActualEmail() {
        return this.actualEmail;
    }

    public void setActualEmail(String actualEmail) {
        this.actualEmail = actualEmail;
    }

    /**
     * Example: original a and actual null gives a; once actual b is set, b is returned.
     */
    public String getEmail() {
        return this.actualEmail == null ? this.originalEmail : this.actualEmail;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ShareRole getRight() {
        return this.right;
    }

    public void setRight(ShareRole right) {
        this.right = right;
    }

    public boolean isAccepted() {
        return this.accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
