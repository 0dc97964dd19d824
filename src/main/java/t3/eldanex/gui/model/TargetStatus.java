package t3.eldanex.gui.model;

import java.util.Optional;

public class TargetStatus {
	// Field names are looked up by ScriptJob.registerConverters.
	private volatile boolean ami;
	public Optional amh;

	public static TargetStatus createValid() {
		return new TargetStatus(true, Optional.empty());
	}

	public TargetStatus(Boolean valid, Optional invalidPath) {
		this.ami = valid;
		this.amh = invalidPath;
	}

	public boolean isValid() {
		return ami;
	}

	public void setValid(Boolean valid) {
		this.ami = valid;
	}

	/**
	 * A null path is stored as an empty Optional, so getInvalidPath then returns an empty string.
	 */
	public void setInvalidPath(String invalidPath) {
		this.amh = Optional.ofNullable(invalidPath);
	}
	/**
	 * Never returns null; it returns an empty string when no invalid path is set.
	 */
	public String getInvalidPath() {
		return (String) amh.orElse("");
	}
}
