/*
 * Pairs a status code with display text. Instances come only from the factories, which fix the
 * code and use a default title unless the caller gives one. Each predicate tests for one code, and
 * License.isActive relies on isAvailable.
 */
package t3.common.license;

/**
 * A licence's status: a code and a title to show. Only {@link Code#VALID} makes a licence usable.
 */
public final class StatusInfo {

    /** The kinds of status. */
    public enum Code {
        /**
         * Only identity comparisons are made on these codes, so their order has no effect in the
         * code shown.
         */
        UNKNOWN, VALID, EXPIRED, INVALID, MACHINE_LIMIT_REACHED, NO_EDITION
    }

    private final Code code;
    private final String title;

    private StatusInfo(Code code, String title) {
        this.code = code;
        this.title = title;
    }

    public static StatusInfo unknown() {
        return new StatusInfo(Code.UNKNOWN, "License status unknown");
    }

    public static StatusInfo valid(String title) {
        return new StatusInfo(Code.VALID, title);
    }

    public static StatusInfo expired() {
        // Delegates with the default title, so both overloads give the EXPIRED code.
        return expired("License expired");
    }

    public static StatusInfo expired(String title) {
        return new StatusInfo(Code.EXPIRED, title);
    }

    public static StatusInfo invalid() {
        return new StatusInfo(Code.INVALID, "License invalid");
    }

    /** The licence is in use on more machines than it allows. */
    public static StatusInfo machineLimitReached() {
        return new StatusInfo(Code.MACHINE_LIMIT_REACHED, "License used on too many machines");
    }

    /** No edition (seat) is assigned to the user. */
    public static StatusInfo noEdition() {
        return new StatusInfo(Code.NO_EDITION, "No seat assigned");
    }

    public String getTitle() {
        return title;
    }

    public Code getCode() {
        return code;
    }

    public boolean isAvailable() {
        return code == Code.VALID;
    }

    public boolean isOverSeatLimit() {
        // Each predicate compares against a single code, so at most one of them is true for a
        // given status.
        return code == Code.MACHINE_LIMIT_REACHED;
    }

    public boolean isUnassigned() {
        return code == Code.NO_EDITION;
    }
}
