/*
 * The runtime subclass decides whether a result is a success or a failure. Both getters cast, so
 * check isSuccess or isFailure first.
 */
package t3.common.oidc;

public abstract class OidcResult {

    OidcResult(){
    }

    public boolean isSuccess(){
        return this instanceof OidcSuccess;
    }

    public boolean isFailure(){
        return this instanceof OidcFailure;
    }

    /**
     * Calling this on an OidcSuccess throws ClassCastException.
     */
    public Object getFailureValue(){
        return ((OidcFailure)this).getFailure();
    }

    public Object getSuccessValue(){
        return ((OidcSuccess)this).getValue();
    }

}
