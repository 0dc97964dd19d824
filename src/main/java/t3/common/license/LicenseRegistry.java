/*
 * Every query reads the map file afresh, picks the entry for the requested kind, and rebuilds its
 * certificates. A licence is kept only when verification returns normally and the token carries
 * licence info. setDeactivated loads the current map, changes one key and rewrites the whole file.
 * Read and parse errors are logged and treated as an empty map, so a damaged file makes every
 * licence absent rather than failing the caller.
 */
package t3.common.license;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import t3.common.lic2.Certificate3T;
import t3.common.license.file.FileLicense;
import t3.common.license.trial.SubscriptionLicense;

/**
 * The file and subscription licences registered on this machine, with the subscription's
 * deactivated flag, saved as a {@link LicenseMap} in "licenses.xml" in the ".eldanex" folder of
 * the user's home. A licence is kept as its certificate and chain (Base64, joined by ";"), and is
 * given out only when that chain verifies against the vendor's roots ({@link LicenseTokenVerifier}).
 * The file is read on every call, so all instances see the same state.
 */
public class LicenseRegistry {

    private static final String FILE_LICENSE = "file";
    private static final String SUBSCRIPTION_LICENSE = "subscription";
    private static final String DEACTIVATED = "subscriptionDeactivated";

    /**
     * Resolved once per instance from the user.home system property.
     */
    private final Path file = Paths.get(System.getProperty("user.home"), ".eldanex", "licenses.xml");

    /** The registered file licence, or null when none is registered or it does not verify. */
    public FileLicense getFileLicense() {
        LicenseToken token = readLicense(load(), FILE_LICENSE);
        return token == null ? null : new FileLicense(token);
    }

    /** The registered subscription, or null when none is registered or it does not verify. */
    public SubscriptionLicense getSubscriptionLicense() {
        Map<String, String> entries = load();
        LicenseToken token = readLicense(entries, SUBSCRIPTION_LICENSE);
        // A missing flag, or any value other than "true", parses as false, so the subscription
        // counts as not deactivated.
        return token == null ? null : new SubscriptionLicense(token, Boolean.parseBoolean(entries.get(DEACTIVATED)));
    }

    public void setDeactivated(boolean deactivated) {
        Map<String, String> entries = load();
        // The map written is whatever load returned plus this flag; after a failed load, that is
        // the flag alone.
        entries.put(DEACTIVATED, Boolean.toString(deactivated));
        try {
            // Creates the folder on the first save.
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                newXStream().toXML(LicenseMap.of(entries), out);
            }
        } catch (IOException e) {
            // A failure is only logged; the caller is not told.
            Logger.error(e, "Could not save {}", file);
        }
    }

    private Map<String, String> load() {
        // No file yet means nothing is registered.
        if (!Files.isRegularFile(file)) {
            return new HashMap<>();
        }
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return ((LicenseMap) newXStream().fromXML(in)).toMap();
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read {}", file);
            return new HashMap<>();
        }
    }

    private static XStream newXStream() {
        // A new XStream for each read or write. The alias makes "licenses" the root element, the
        // converter handles the map's layout, and allowTypes adds LicenseMap to the types XStream
        // may create from the file.
        XStream xstream = new XStream();
        xstream.alias("licenses", LicenseMap.class);
        xstream.registerConverter(new LicenseMapConverter(xstream.getMapper()));
        xstream.allowTypes(new Class[] {LicenseMap.class});
        return xstream;
    }

    /** The verified licence saved under the key, or null; a licence that fails is logged. */
    private static LicenseToken readLicense(Map<String, String> entries, String key) {
        String value = entries.get(key);
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            // Example: "A;B;C" gives A as the token certificate and {B, C} as its chain, and a
            // single element gives an empty chain. A bad element throws IllegalArgumentException,
            // which is caught below.
            List<Certificate3T> certificates = Stream.of(value.split(";")).map(Certificate3T::fromBase64Encoded).collect(Collectors.toList());
            // A value made only of separators splits to nothing, so get(0) throws, and that is
            // handled below like any other bad value.
            LicenseToken token = new LicenseToken(certificates.get(0), new HashSet<>(certificates.subList(1, certificates.size())));
            // Any result of verify is ignored; the token goes on only when verify returns without
            // throwing.
            LicenseTokenVerifier.verify(token);
            // A certificate that verifies but has no licence extension counts as no licence.
            return token.hasLicenseInfo() ? token : null;
        } catch (RuntimeException e) {
            Logger.error(e, "The registered {} licence is not valid", key);
            return null;
        }
    }
}
