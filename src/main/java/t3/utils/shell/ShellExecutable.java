/*
 * Base type for shell executables. Each one carries a ShellType and a ShellMode fixed at
 * construction, while subclasses say how the path is given, checked and named. fromPreferences
 * builds one from the configured shell path.
 */
package t3.utils.shell;

import java.util.Objects;

import t3.utils.prefs.Preferences;

/**
 * A MongoDB shell executable IntelliShell can run: where it comes from and which shell it is.
 */
public abstract class ShellExecutable {

    protected final ShellType kind;

    protected final ShellMode mode;

    protected ShellExecutable(ShellType kind, ShellMode mode) {
        this.kind = kind;
        this.mode = mode;
    }

    /**
     * The shell of the MongoDB tools setting (Preferences' shell path).
     */
    public static ShellExecutable fromPreferences() {
        // Each call reads the current shell path and builds a new UserSpecifiedShell.
        return new UserSpecifiedShell(Preferences.getInstance().getShellPath());
    }

    /** The executable's path as given. */
    public abstract String getExecutable();

    /**
     * Checks that the executable can be run.
     *
     * @return the path to run
     * @throws ShellException with the reason when it cannot
     */
    public abstract String validatePath() throws ShellException;

    /** The name of this kind of shell, as the preferences show it. */
    public abstract String getTypeName();

    @Override
    public boolean equals(Object obj) {
        // Equality uses the exact runtime class, kind and mode only. Any state a subclass adds,
        // such as a path, is not compared here, and objects of two different subclasses are never
        // equal.
        return obj != null && obj.getClass() == getClass() && kind == ((ShellExecutable) obj).kind
                && mode == ((ShellExecutable) obj).mode;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects hash alike.
        return Objects.hash(kind, mode);
    }
}
