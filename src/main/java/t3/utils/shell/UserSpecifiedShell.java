/*
 * Shell executable whose path is supplied directly; it is typed USER_SPECIFIED, runs in AUTO mode,
 * and validates only that the trimmed path names an existing file. Equality and hash extend the
 * superclass's with the path.
 */
package t3.utils.shell;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedShell extends ShellExecutable {

	protected final String path;
	
	protected UserSpecifiedShell(String path) {
		super(ShellType.USER_SPECIFIED, ShellMode.AUTO);
		this.path = path;
	}

    @Override
    public String getExecutable() {
        return path;
    }

    @Override
    public String validatePath() throws ShellException {
        // Only validation uses the trimmed form; getExecutable still returns the path as given,
        // untrimmed.
        String p = Strings.nullToEmpty(path).trim();
        if (p.isEmpty()) {
            throw new ShellException(kind, "No valid shell executable has been defined.");
        }
        try {
            File binCommand = new File(p);
            if (!binCommand.exists()) {
                throw new ShellException(kind, p, "The executable cannot be found.");
            }
            return p;
        } catch (ShellException ex) {
            throw ex;
        } catch (Exception e) {
            // Other failures, such as a SecurityException from File.exists, become a
            // ShellException that keeps the cause and the trimmed path.
            throw new ShellException(kind, p, "The executable cannot be found: " + e.getMessage(), e);
        }
    }

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		return Objects.equals(this.path, ((UserSpecifiedShell)obj).path);
	}
	
	@Override
	public int hashCode() {
		// A null path adds nothing to the superclass hash.
		return super.hashCode() + ((this.path != null) ? 31*this.path.hashCode() : 0);
	}

    @Override
    public String getTypeName() {
        return "User Specified";
    }

}
