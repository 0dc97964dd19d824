/*
 * Turns a path into its absolute, normalized form.
 */
package t3.utils.io.paths;

import java.nio.file.Path;

/**
 * Resolves the paths jobs write their output to.
 */
public final class PathResolver {

    private PathResolver() {
    }

    /** The absolute, normalized form of the path. */
    public static Path resolve(Path path) {
        // For example, out/../data.json with working directory /work becomes /work/data.json.
        return path.toAbsolutePath().normalize();
    }
}
