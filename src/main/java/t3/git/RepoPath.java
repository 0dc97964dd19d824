/*
 * Wraps a folder path and tells whether it holds a Git repository by checking for an entry named
 * .git inside it, whether that entry is a folder or a file.
 */
package t3.git;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The folder of a Git repository.
 */
public class RepoPath {

    private final Path path;

    public RepoPath(String path) {
        this.path = Paths.get(path);
    }

    public Path toPath() {
        return path;
    }

    /** Whether the folder holds a Git repository. */
    public boolean isRepository() {
        return Files.exists(path.resolve(".git"));
    }
}
