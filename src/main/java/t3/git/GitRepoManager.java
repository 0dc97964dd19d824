/*
 * Keeps the list of Git repositories to show, read from a system property of folder paths
 * separated by the platform's path separator. loadRepositories rebuilds the list and
 * getLocalRepositories hands out copies. Both lock the single shared instance, so a reader never
 * sees a half-built list.
 */
package t3.git;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The Git repositories the explorer shows: the folders named in the system property
 * "eldanex.git.folders" (separated like a class path) that hold a Git repository.
 */
public final class GitRepoManager {

    public static final GitRepoManager INSTANCE = new GitRepoManager();
    public static final String FOLDERS_PROPERTY = "eldanex.git.folders";

    private final List<Pair<String, String>> repositories = new ArrayList<>();

    private GitRepoManager() {
    }

    /** Reads the repositories again: each as its path and its folder's name. */
    public synchronized void loadRepositories() {
        // Clearing first makes each load a full replacement, so folders dropped from the property
        // disappear from the list.
        repositories.clear();
        for (String folder : StringUtils.split(System.getProperty(FOLDERS_PROPERTY, ""), File.pathSeparatorChar)) {
            if (new RepoPath(folder).isRepository()) {
                repositories.add(Pair.of(folder, Paths.get(folder).getFileName().toString()));
            }
        }
    }

    public synchronized List<Pair<String, String>> getLocalRepositories() {
        return new ArrayList<>(repositories);
    }
}
