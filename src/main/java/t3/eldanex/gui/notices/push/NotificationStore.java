/*
 * Persists the notifications already shown as one XStream-serialized Set inside a zip file under
 * the application data directory. A single lazily created instance owns the storage path. Loading
 * distinguishes a missing file (null) from a present one. Saving rewrites the whole file each
 * time: it reads the current set, adds one entry and writes the set back.
 */
package t3.eldanex.gui.notices.push;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.notices.push.model.StoredNotification;
import t3.utils.AppDataPaths;
import t3.utils.XmlSerializer;

public class NotificationStore {

    private static NotificationStore instance = null;

    private final Path storageFile = AppDataPaths.resolve("notifications");

    private NotificationStore() {}

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static NotificationStore getInstance() {
        if (null == instance) {
            instance = new NotificationStore();
        }

        return instance;
    }

    public Path getStorageFile() {
        return storageFile;
    }

    /**
     * Returns null rather than an empty set when the file is absent, which callers use to mean
     * nothing has been stored yet.
     */
    public Set loadSeenNotifications() {
        if (null != storageFile) {
            if (!Files.exists(storageFile)) {
                Logger.info("Notifications file does not exists: " + storageFile);
                return null;
            }
        }

        return readNotificationsFile(storageFile);
    }

    /**
     * Only the first zip entry is read, and only when it is named 3t.notifications. Any other
     * name, content that is not a Set, or any exception yields an empty set, and exceptions are
     * logged.
     */
    private Set readNotificationsFile(Path storageFile) {
        XStream xStream = XmlSerializer.newXStream();
        Object receivedData = null;
        Set storedNotifications = new HashSet();

        // Restore state
        Logger.info("Reading previous push notifications started.");
        try {
            try (ZipInputStream zipInStream = new ZipInputStream(
                    new BufferedInputStream(Files.newInputStream(storageFile)))) {

                ZipEntry entry = zipInStream.getNextEntry();

                if (entry != null) {
                    if ("3t.notifications".equals(entry.getName())) {
                        receivedData = xStream.fromXML(zipInStream);
                        if (receivedData instanceof Set) {
                            storedNotifications = (Set) receivedData;
                            Logger.info("Reading previous push notifications completed.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Reading previous push notifications failed: " + e);
        }

        return storedNotifications;
    }

    public void saveNotification(StoredNotification storedNotification) {
        if (null == storedNotification) {
            return;
        }

        if (null == storageFile) {
            return;
        }

        // Starting from an empty set covers the first save, when the write below creates the file.
        Set storedNotifications = new HashSet();

        if (Files.exists(storageFile)) {
            storedNotifications = readNotificationsFile(storageFile);
        }

        // Whether an equal notification is stored twice depends on StoredNotification's equals and
        // hashCode.
        storedNotifications.add(storedNotification);

        //override file with added notification
        try (ZipOutputStream zipOutStream = new ZipOutputStream(
                new BufferedOutputStream(Files.newOutputStream(storageFile)))) {
            XStream xStream = XmlSerializer.newXStream();
            // The entry name must match the one readNotificationsFile checks, or later reads
            // return an empty set.
            zipOutStream.putNextEntry(new ZipEntry("3t.notifications"));
            xStream.toXML(storedNotifications, zipOutStream);
        } catch (Exception e) {
            Logger.error("Error while saving push notifications: " + e);
        }
    }
}
