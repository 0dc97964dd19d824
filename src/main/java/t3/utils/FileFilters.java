/*
 * Pairs each dialog file pattern with its display name; SHELL_FILTER and PROMPT_FILTER share
 * "*.js" and differ only in the name shown.
 */
package t3.utils;

/**
 * The file types the save and open dialogs offer: an extension pattern with its name.
 */
public enum FileFilters {
    SHELL_FILTER("*.js", "Shell scripts (*.js)"),
    PROMPT_FILTER("*.js", "Shell commands (*.js)"),
    ALL_FILTER("*.*", "All files (*.*)");

    private final String extension;
    private final String name;

    FileFilters(String extension, String name) {
        this.extension = extension;
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public String getName() {
        return name;
    }
}
