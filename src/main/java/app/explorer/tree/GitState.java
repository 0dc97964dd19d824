/*
 * An immutable pair of a Git folder's branch name and its sync status text, both set once by the
 * constructor.
 */
package app.explorer.tree;

/**
 * The branch and the sync status of a Git folder, as read by the {@code git} program.
 */
class GitState {

    private final String branch;
    private final String syncStatus;

    GitState(String branch, String syncStatus) {
        this.branch = branch;
        this.syncStatus = syncStatus;
    }

    String getBranch() {
        return branch;
    }

    String getSyncStatus() {
        return syncStatus;
    }
}
