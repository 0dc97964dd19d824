/*
 * States a license token can report; TokenStore counts only VERIFIED as verified.
 */
package t3.common.license;

public enum VerificationStatus {
    VERIFIED,
    NEVER_VERIFIED,
    NEEDS_REVERIFICATION
}
