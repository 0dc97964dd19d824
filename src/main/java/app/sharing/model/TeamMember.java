/*
 * Represents a team member with a user account, full name and team, read from JSON through Gson,
 * and converts it into a ShareRecord or a display string.
 */
package app.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class TeamMember {
    @Expose
    @SerializedName("user")
    private UserAccount user;
    @Expose
    @SerializedName("fullName")
    private String fullName;
    @Expose
    @SerializedName("teamName")
    private String teamName;
    @Expose
    @SerializedName("teamId")
    private String teamId;

    public UserAccount getUser() {
        return this.user;
    }

    public void setUser(UserAccount user) {
        this.user = user;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getTeamName() {
        return this.teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamId() {
        return this.teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * Email goes into both original and actual, so getEmail returns it; right stays null and
     * accepted false. user must be non-null.
     */
    public ShareRecord toRecord() {
        ShareRecord record = new ShareRecord();
        record.setOriginalEmail(this.user.getEmail());
        record.setActualEmail(this.user.getEmail());
        record.setUserId(this.user.getUserId());
        record.setName(this.fullName);
        return record;
    }

    @Override
    public String toString() {
        // A null, empty or whitespace name shows only the email; otherwise the text reads "name
        // (email)".
        if (StringUtils.isBlank(this.fullName)) {
            return this.user.getEmail();
        }
        return String.format("%s (%s)", this.fullName, this.user.getEmail());
    }
}
