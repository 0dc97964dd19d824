/*
 * Holds one shared FreeLicense behind an eagerly created singleton, so every caller of getLicense
 * gets the same instance.
 */
package t3.common.license.free;

/**
 * The licence that needs no server and nothing stored: the free one.
 */
public final class OfflineLicenseSource {

    private static final OfflineLicenseSource INSTANCE = new OfflineLicenseSource();

    /**
     * Created together with the singleton and never replaced.
     */
    private final FreeLicense license = new FreeLicense();

    private OfflineLicenseSource() {
    }

    public static OfflineLicenseSource getInstance() {
        return INSTANCE;
    }

    public FreeLicense getLicense() {
        return license;
    }
}
