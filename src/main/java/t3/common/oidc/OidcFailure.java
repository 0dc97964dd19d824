/*
 * Holds the failure payload that OidcResult's isFailure detects and getFailureValue returns
 * unchanged.
 */
package t3.common.oidc;

public final class OidcFailure extends OidcResult {

    private final Object value;

    public OidcFailure(Object value) { // NOSONAR
        this.value = value;
    }

    public Object getFailure() {
        return value;
    }
}
