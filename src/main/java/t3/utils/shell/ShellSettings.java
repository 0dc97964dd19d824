/*
 * An immutable pair of the shell's source (ShellType) and its variant (ShellMode). Both are set
 * once in the constructor and only read afterwards, and null is not rejected.
 */
package t3.utils.shell;

/**
 * The MongoDB shell IntelliShell runs: where its executable comes from and which shell it is.
 */
public class ShellSettings {

    private final ShellType shellSource;
    private final ShellMode shellVersion;

    public ShellSettings(ShellType shellSource, ShellMode shellVersion) {
        this.shellSource = shellSource;
        this.shellVersion = shellVersion;
    }

    public ShellType getShellSource() {
        return shellSource;
    }

    public ShellMode getShellVersion() {
        return shellVersion;
    }
}
