/*
 * Holds the success payload that OidcResult's isSuccess detects and getSuccessValue returns
 * unchanged.
 */
package t3.common.oidc;

public final class OidcSuccess extends OidcResult {

    private final Object value;

    public OidcSuccess(Object value) {   // NOSONAR
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

}
