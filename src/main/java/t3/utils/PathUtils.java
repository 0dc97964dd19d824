/*
 * Makes sure a file exists before it is used, turning I/O failures into unchecked exceptions.
 */
package t3.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Helpers for the files the program writes.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** The path, its file made (empty) if it is missing. */
    public static Path ensureFile(Path path) {
        try {
            // notExists is false when existence cannot be told, and then nothing is made; a
            // missing parent folder makes createFile throw.
            if (Files.notExists(path)) {
                Files.createFile(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
