/*
 * Holds an ordered list of script units under a job id and converts it to and from a plain map for
 * storage. toMap writes version 2 with the id as a string and each unit's own map. The map
 * constructor reads that form back, and copy goes through the same round trip, so the copy gets
 * units rebuilt from their maps. registerConverters separately maps the model's field and type
 * names to short aliases for XStream.
 */
package t3.eldanex.gui.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.ExportContainer;
import t3.utils.export.ExportDocument;

public class ScriptJob {
	/**
	 * Written into every map from toMap; readers compare it to decide how jobId was stored.
	 */
	private final static int CURRENT_VERSION = 2;
	// Field names are looked up by registerConverters.
	private List<ScriptUnit> units = new ArrayList<>();

	UUID jobId;
	public ScriptJob(final UUID jobId) {
		this.jobId = jobId;
	}

	public ScriptJob(Map map) {
		this.units = new ArrayList<>();
		// From version 2 on, jobId is stored as a string; in version 1 it is a UUID object; a map
		// without jobId gets a fresh random id. The units list key is iterated without a null
		// check, so it must be present.
		if (map.containsKey("jobId") && (int) map.get("version") > 1) {
			this.jobId = UUID.fromString((String) map.get("jobId"));
		} else if (map.containsKey("jobId") && (int) map.get("version") == 1) {
			this.jobId = (UUID) map.get("jobId");
		} else {
			this.jobId = UUID.randomUUID();
		}
		// Each unit map is decoded by ScriptUnit.fromMap, which applies its own version rule.
		for (Map unitMap : (List<Map>) map.get("intelliShellScriptJobUnits")) {
			units.add(ScriptUnit.fromMap(unitMap));
		}
	}

	public UUID getJobId() {
		return jobId;
	}

	/**
	 * Stores the given list itself, so later changes made through the caller's reference show up
	 * in the job.
	 */
	public void setUnits(List<ScriptUnit> units) {
		this.units = units;
	}

	public List<ScriptUnit> getUnits() {
		return units;
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("version", CURRENT_VERSION);
		map.put("jobId", jobId.toString());
		// Units are written in list order, so their order survives a round trip.
		map.put("intelliShellScriptJobUnits", units.stream().map(o -> o.toMap()).collect(Collectors.toList()));
		return map;
	}

	public ScriptJob copy() {
		// Ids stay the same, while sources and targets are rebuilt from their maps.
		return new ScriptJob(toMap());
	}
	public ScriptJob copyWithNewId() {
		final ScriptJob copy = copy();
		// Replaces the job id and every unit id, so the copy shares no id with the original.
		copy.regenerateId();
		return copy;
	}

	public void regenerateId() {
		this.jobId = UUID.randomUUID();
		for (ScriptUnit unit : this.units) {
			unit.regenerateUnitId();
		}
	}

	/**
	 * Registers the short serialized names for the fields and types of the script job model.
	 */
    public static void registerConverters(XStream xstream) {
		// getDeclaredField only checks that each named field exists. A NoSuchFieldException is
		// logged, and every alias after the failing line is then left unregistered.
		try {
			xstream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("jobId").getName());
			xstream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("units").getName());

			xstream.aliasField("Jb", ScriptUnit.class, ScriptUnit.class.getDeclaredField("unitId").getName());
			xstream.aliasField("fJ", ScriptUnit.class, ScriptUnit.class.getDeclaredField("sourceId").getName());
			xstream.aliasField("Jc", ScriptUnit.class, ScriptUnit.class.getDeclaredField("script").getName());
			xstream.aliasField("Jd", ScriptUnit.class, ScriptUnit.class.getDeclaredField("targetFilePath").getName());
			xstream.aliasField("Je", ScriptUnit.class, ScriptUnit.class.getDeclaredField("label").getName());
			xstream.aliasField("IA", ScriptUnit.class, ScriptUnit.class.getDeclaredField("source").getName());
			xstream.aliasField("Jf", ScriptUnit.class, ScriptUnit.class.getDeclaredField("target").getName());
			xstream.aliasField("Jg", ScriptUnit.class, ScriptUnit.class.getDeclaredField("listeners").getName());
			xstream.aliasField("Jh", ScriptUnit.class, ScriptUnit.class.getDeclaredField("unitNumber").getName());

			// The same alias can appear again here because XStream field aliases are scoped to
			// their declaring class.
			xstream.aliasField("IA", UnitDisplayName.class, UnitDisplayName.class.getDeclaredField("source").getName());

			xstream.aliasField("Ji", NumberedScriptUnit.class, NumberedScriptUnit.class.getDeclaredField("number").getName());
			xstream.aliasField("Gb", NumberedScriptUnit.class, NumberedScriptUnit.class.getDeclaredField("unit").getName());
			xstream.aliasField("Jj", NumberedScriptUnit.class, NumberedScriptUnit.class.getDeclaredField("tabItem").getName());

			xstream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("status").getName());
			xstream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("container").getName());

			xstream.aliasField("Jm", TargetStatus.class, TargetStatus.class.getDeclaredField("invalidPath").getName());
			xstream.aliasField("Jn", TargetStatus.class, TargetStatus.class.getDeclaredField("valid").getName());

			xstream.aliasField("bsa", ExportDocument.class, ExportDocument.class.getDeclaredField("type").getName());
			xstream.aliasField("boa", ExportDocument.class, ExportDocument.class.getDeclaredField("path").getName());

			// Type aliases fix the names written into stored XML in place of these Java class
			// names.
			xstream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
			xstream.aliasType("t3.eldanex.gui.h.a.b.b", ScriptUnit.class);
			xstream.aliasType("t3.eldanex.gui.h.a.b.d", NumberedScriptUnit.class);
			xstream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
			xstream.aliasType("t3.eldanex.gui.h.a.b.f", TargetStatus.class);
			xstream.aliasType("t3.utils.export.u", ExportContainer.class);
			xstream.aliasType("t3.utils.export.w", ExportDocument.class);
		} catch (NoSuchFieldException e) {
			Logger.error(e, "Field not found");
		}
	}
}
