/*
 * Holds a target's validity flag and the optional path found invalid; getInvalidPath returns an
 * empty string when no path is set.
 */
package t3.eldanex.gui.model;

import java.util.Optional;

public class TargetStatus {
	// Field names are looked up by ScriptJob.registerConverters.
	private volatile boolean valid;
	public Optional invalidPath;

	public static TargetStatus createValid() {
		return new TargetStatus(true, Optional.empty());
	}

	public TargetStatus(Boolean valid, Optional invalidPath) {
		this.valid = valid;
		this.invalidPath = invalidPath;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public void setInvalidPath(String invalidPath) {
		// A null path stores an empty Optional rather than null.
		this.invalidPath = Optional.ofNullable(invalidPath);
	}
	public String getInvalidPath() {
		return (String) invalidPath.orElse("");
	}
}
