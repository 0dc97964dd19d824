/*
 * Pairs an export container with a TargetStatus that starts valid. The map form keeps the
 * container's map and, for an invalid target only, the invalid path. fromMap treats the presence
 * of that path as the invalid flag. Equality and hashing use the container alone, so status does
 * not affect them.
 */
package t3.eldanex.gui.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.ExportContainer;

/**
 * Output target of a script unit: an export container plus its validity status.
 */
public class ScriptTarget {
	// Field names are looked up by ScriptJob.registerConverters.
	private ExportContainer container;
	/**
	 * Final and created valid; only setValid and setInvalidPath change it later.
	 */
	private final TargetStatus status = TargetStatus.createValid();
	
	public ScriptTarget(ExportContainer container) {
		this.container = container;
	}


	public ExportContainer getContainer() {
		return container;
	}
	
	public String getContainerType() {
		return container.getType();
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("container", container.toMap());
		// Valid targets leave the key out, so the valid flag itself is never written.
		if (!isValid()) {
			map.put("invalidPath", getInvalidPath());
		}
		return map;
	}

	public static ScriptTarget fromMap(Map map) {
		final ScriptTarget result = new ScriptTarget(ExportContainer.fromMap((Map) map.get("container")));
		// A missing or null invalidPath leaves the target valid.
		if (null != map.get("invalidPath")) {
			result.setInvalidPath((String) map.get("invalidPath"));
			result.setValid(false);
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ScriptTarget that = (ScriptTarget) o;
		return Objects.equals(container, that.container);
	}

	@Override
	public int hashCode() {
		return Objects.hash(container);
	}

	/**
	 * ScriptUnit.setTarget copies this text into targetFilePath.
	 */
	public String describe() {
		return container.toString();
	}

	public void setValid(boolean valid) {
		status.setValid(valid);
	}

	public void setInvalidPath(String invalidPath) {
		status.setInvalidPath(invalidPath);
	}

	public boolean isValid() {
		return status.isValid();
	}

	public String getInvalidPath() {
		return status.getInvalidPath();
	}

}
