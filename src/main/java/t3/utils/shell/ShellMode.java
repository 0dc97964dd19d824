/*
 * Names the shell variant. isLegacyShell is true only for LEGACY, so AUTO answers false just as
 * MONGOSH does.
 */
package t3.utils.shell;

/**
 * Which MongoDB shell a shell executable is: the legacy "mongo" shell or "mongosh"; AUTO when it
 * is told by the executable itself.
 */
public enum ShellMode {
    AUTO,
    LEGACY,
    MONGOSH;

    public boolean isLegacyShell() {
        return this == LEGACY;
    }
}
