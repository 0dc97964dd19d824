/*
 * Runs the git program against a repository folder and turns its output into the branch name and a
 * short sync status. Both readers go through git, which runs "git -C <folder> args...", collects
 * standard output as UTF-8 lines and answers with an empty list on any failure; the readers turn
 * that empty list into null.
 */
package t3.git;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * Reads the state of a Git repository by running the {@code git} program in its folder.
 */
public final class GitService {

    private GitService() {
    }

    /** The lines git writes for the arguments, or an empty list when it fails. */
    private static List<String> git(RepoPath repo, String... args) {
        // The three fixed words come first so git works in the repository folder, whatever the
        // process's own working directory is.
        String[] command = new String[args.length + 3];
        command[0] = "git";
        command[1] = "-C";
        command[2] = repo.toPath().toString();
        System.arraycopy(args, 0, command, 3, args.length);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A run that outlasts ten seconds or exits non-zero gives no lines, the same as a run
            // that never started.
            if (!process.waitFor(10, TimeUnit.SECONDS) || process.exitValue() != 0) {
                return List.of();
            }
            return out.lines().toList();
        } catch (IOException e) {
            Logger.warn(e, "Could not run git in {}", repo.toPath());
            return List.of();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return List.of();
        }
    }

    /** The checked-out branch, or null when git cannot tell. */
    public static String readBranch(RepoPath repo) {
        List<String> lines = git(repo, "rev-parse", "--abbrev-ref", "HEAD");
        return lines.isEmpty() ? null : lines.get(0).trim();
    }

    /**
     * How the branch stands against its upstream ("ahead 1", "behind 2, ahead 1", "up to date", "no
     * upstream"), with " (changed)" when the working tree has changes; null when git cannot tell.
     */
    public static String readSyncStatus(RepoPath repo) {
        List<String> lines = git(repo, "status", "--porcelain=v1", "--branch");
        if (lines.isEmpty()) {
            return null;
        }
        String head = lines.get(0);
        // The first porcelain line holds the branch: "## main...origin/main [ahead 1, behind 2]"
        // gives "ahead 1, behind 2", "## main...origin/main" gives "up to date", and "## main"
        // gives "no upstream".
        String status = !head.contains("...") ? "no upstream"
                : head.contains("[") ? head.substring(head.indexOf('[') + 1, head.lastIndexOf(']')) : "up to date";
        // Every further line is a changed or untracked entry, so any second line marks the tree as
        // changed.
        return lines.size() > 1 ? status + " (changed)" : status;
    }
}
