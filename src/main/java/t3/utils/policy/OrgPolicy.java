/*
 * Reads two flags from system properties on every call. Boolean.getBoolean is true only for the
 * text "true" in any case, so an unset flag means the feature is allowed.
 */
package t3.utils.policy;

/**
 * Restrictions an organisation puts on this installation, given as system properties
 * (-Deldanex.policy.aiHelperDisabled=true, -Deldanex.policy.passwordRevealDisabled=true).
 */
public final class OrgPolicy {

    private OrgPolicy() {
    }

    public static boolean isAiHelperDisabled() {
        return Boolean.getBoolean("eldanex.policy.aiHelperDisabled");
    }

    public static boolean isPasswordRevealDisabled() {
        return Boolean.getBoolean("eldanex.policy.passwordRevealDisabled");
    }
}
