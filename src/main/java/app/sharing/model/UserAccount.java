/*
 * Gson-bound team member account, filled from the JSON fields named email and userId.
 */
package app.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Team Sharing account as the service sends it with a team member: its email and user id.
 */
public class UserAccount {
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("userId")
    private String userId;

    public String getEmail() {
        return this.email;
    }

    public String getUserId() {
        return this.userId;
    }
}
