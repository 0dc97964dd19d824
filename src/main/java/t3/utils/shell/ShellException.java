/*
 * Checked exception that carries the ShellType of the failing shell along with its message. The
 * message goes to Exception, while the path argument is stored null-safe and trimmed for
 * getDetail.
 */
package t3.utils.shell;

import com.google.common.base.Strings;

public class ShellException extends Exception {

    private final ShellType kind;

    private final String detail;

    public ShellException(ShellType kind, String detail) {
        // Passes a null path, so getDetail returns an empty string for exceptions built this way.
        this(kind, null, detail);
    }

    public ShellException(ShellType kind, String path, String detail) {
        super(detail);
        this.kind = kind;
        this.detail = Strings.nullToEmpty(path).trim();
    }

    public ShellException(ShellType kind, String path, String detail, Throwable cause) {
        super(detail, cause);
        this.kind = kind;
        this.detail = Strings.nullToEmpty(path).trim();
    }

    public ShellType getKind() {
        return kind;
    }

    public String getDetail() {
        return detail;
    }

}
