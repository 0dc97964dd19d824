/*
 * Holds the two fields of a token endpoint's error body as Gson fills them; only the description
 * has a getter.
 */
package t3.common.auth.oidc.model.error;

import com.google.gson.annotations.SerializedName;

/**
 * The error a provider's token endpoint answers (RFC 6749 5.2): its code and description.
 */
public class RefreshErrorResponse {

    protected String error;
    /**
     * Gson reads this from the snake_case JSON key, while error keeps its Java name as its key.
     */
    @SerializedName("error_description")
    private String errorDescription;

    public String getErrorDescription() {
        return errorDescription;
    }
}
