/*
 * Models one script unit: a source export item, the script text, a relative output path and a
 * target, plus a display name rebuilt whenever the source changes. The private constructors keep
 * sourceId and label in step with the source, and setSource does the same later. toMap writes
 * version 2 with ids as strings and nested source and target maps. fromMap reads that form and
 * also version-1 maps that hold the objects directly. resolveTarget joins the output path to a
 * base path and passes the result to the registered listeners.
 */
package t3.eldanex.gui.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportSource;
import t3.utils.export.items.ScriptSourceType;
import t3.utils.io.paths.PathResolver;

public class ScriptUnit {
	// Field names are looked up by ScriptJob.registerConverters.
	/**
	 * id of this unit
	 */
	UUID unitId;
	/**
	 * id of the source item
	 */
	UUID sourceId;
	/**
	 * script text
	 */
	String script;
	/**
	 * output file path
	 */
	String targetFilePath;
	/**
	 * Display name built from the source.
	 */
	UnitDisplayName label;
	/**
	 * source item
	 */
	ExportSource source;
	/**
	 * target of the script output
	 */
	ScriptTarget target;


	/**
	 * listeners notified with each resolved target path
	 */
	private List<Consumer<String>> listeners = new ArrayList<>();
	private Integer unitNumber;

	private ScriptUnit(UUID unitId, String script, String targetFilePath, ExportSource source, Integer unitNumber,
			ScriptTarget target) {
		this.unitId = unitId;
		// The source must not be null, since its id is read immediately.
		this.sourceId = source.getId();
		this.script = script;
		this.targetFilePath = targetFilePath;
		this.source = source;
		this.unitNumber = unitNumber;
		this.target = target;
		setLabel(new UnitDisplayName(source));
	}

	/**
	 * Leaves script, paths, number and target null; toMap reads target and source without checks,
	 * so both must be set first.
	 */
	private ScriptUnit(UUID unitId, ExportSource source) {
		this.unitId = unitId;
		this.sourceId = source.getId();
		this.source = source;
		setLabel(new UnitDisplayName(source));
	}

	public static ScriptUnit create(UUID unitId, ExportSource source) {
		// A null id is replaced by a random one.
		return new ScriptUnit(null != unitId ? unitId : UUID.randomUUID(), source);
	}

	public UUID getUnitId() {
		return unitId;
	}


	public void setLabel(UnitDisplayName displayName) {
		this.label = displayName;
	}
	public Integer getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(Integer unitNumber) {
		this.unitNumber = unitNumber;
	}

	public UnitDisplayName getLabel() {
		return label;
	}

	public UUID getSourceId() {
		return sourceId;
	}

	public void setSourceId(UUID sourceId) {
		this.sourceId = sourceId;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public ExportSource getSource() {
		return source;
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public void setTargetFilePath(final String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}

	public void setSource(ExportSource source) {
		this.source = source;
		this.sourceId = source.getId();
		setLabel(new UnitDisplayName(source));
	}

	public boolean isSourceValid() {
		// False when no source is set, otherwise the source's own check decides.
		return null != source && source.isValid();
	}
	public ScriptTarget getTarget() {
		return target;
	}

	public void setTarget(ScriptTarget target) {
		this.target = target;
		// Overwrites targetFilePath with the target description, replacing any path set earlier
		// through setTargetFilePath.
		this.targetFilePath = target.describe();
	}

	public String describe() {
		// The connection is looked up by source id, and a missing one prints a placeholder. The
		// target must be set, because its description is read without a check.
		final ConnectionInfo connection = ConnectionRegistry.getInstance().findConnection(getSourceId());
		final StringBuilder builder = new StringBuilder();
		builder.append("Source connection (MongoDB):\n\t").append(connection != null ? connection.getDescription() : "<Connection not found>");
		builder.append("\nTarget File path:\n\t ").append(getTarget().describe());
		return builder.toString();
	}

	public String getFileExtension() {
		return ".txt";
	}

	public void regenerateUnitId() {
		this.unitId = UUID.randomUUID();
	}

	public void addListener(Consumer<String> listener) {
		listeners.add(listener);
	}

	public Path resolveTarget(Path basePath) {
		// Path.resolve appends targetFilePath to the resolved base: a resolved base /out and
		// a/b.txt give /out/a/b.txt. An absolute targetFilePath replaces the base entirely.
		final Path targetPath = PathResolver.resolve(basePath).resolve(targetFilePath);
		// Listeners are told on every resolution, including repeated ones for the same base.
		notifyListeners(targetPath);
		return targetPath;
	}

	public void notifyListeners(final Path targetPath) {
		// ArrayList iteration calls listeners in the order they were added, each getting the path
		// as a string.
		listeners.forEach(l -> l.accept(targetPath.toString()));
	}

	public Map toMap() {
		Map map = new HashMap();
		// Version 2 tells fromMap that the id is a string and the source is a map.
		map.put("version", 2);
		map.put("unitId", unitId.toString());
		map.put("script", script);
		map.put("targetFilePath", targetFilePath);
		map.put("source", source.toMap());
		// May be null and is stored as such.
		map.put("unitNumber", unitNumber);
		map.put("intelliShellScriptTarget", target.toMap());
		return map;
	}

	public static ScriptUnit fromMap(Map map) {
		UUID unitId;
		// A missing or version-1 version key means unitId is held in the map as a UUID object.
		if (null != map.get("version") && (int) map.get("version") > 1) {
			unitId = UUID.fromString((String) map.get("unitId"));
		} else {
			unitId = (UUID) map.get("unitId");
		}
		String script = (String) map.get("script");
		String targetFilePath = (String) map.get("targetFilePath");
		ExportSource source;
		if (null != map.get("version") && (int) map.get("version") > 1) {
			final Map sourceMap = (Map) map.get("source");
			// The type string selects the ScriptSourceType constant; an unknown name makes valueOf
			// throw IllegalArgumentException.
			source = ExportItem.create(ScriptSourceType.valueOf((String) sourceMap.get("type")), sourceMap);

		} else {
			source = (ExportSource) map.get("source");
		}
		Integer unitNumber = (Integer) map.get("unitNumber");
		// The target map has one form for every version. The full constructor then rebuilds
		// sourceId and label from the source.
		ScriptTarget target = ScriptTarget.fromMap((Map) map.get("intelliShellScriptTarget"));
		return new ScriptUnit(unitId, script, targetFilePath, source, unitNumber, target);
	}
}
