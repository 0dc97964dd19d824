/*
 * Returns paths inside the .eldanex folder in the user's home, creating that folder on every call.
 */
package t3.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Files of the program's data, in the ".eldanex" folder of the user's home.
 */
public final class AppDataPaths {

    private AppDataPaths() {
    }

    /** The named file in the data folder; the folder is made if it is missing. */
    public static Path resolve(String name) {
        // createDirectories succeeds when the folder already exists. A failure to make it is
        // rethrown unchecked, so callers face no checked exception.
        Path folder = Paths.get(System.getProperty("user.home"), ".eldanex");
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return folder.resolve(name);
    }
}
