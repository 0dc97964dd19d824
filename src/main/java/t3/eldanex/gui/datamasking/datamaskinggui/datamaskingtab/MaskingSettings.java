/*
 * Holds one unit's masking state: a mapping tree whose nodes carry configs per field type, an
 * active flag, and the filter of the tree view. Counts and most-common summaries are computed on
 * demand by flattening the tree, so they follow the current configs. copy and restore work as a
 * pair for undo: copy snapshots the tree, and restore writes a snapshot's configs into the live
 * mappings instead of swapping the tree. As a result, mapping objects held elsewhere stay the ones
 * shown.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

import t3.datamasking.MaskingLimitGuard;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * A unit's masking configuration: the mapping tree of its fields, whether it is active (it has a
 * valid target) and which fields the tree shows.
 */
public class MaskingSettings {

    private final MaskingMapping mapping;
    /**
     * New settings start active and showing all fields.
     */
    private boolean active = true;
    private FieldFilter filter = FieldFilter.ALL;

    public MaskingSettings(MaskingMapping mapping) {
        this.mapping = mapping;
    }

    public MaskingMapping getMapping() {
        return mapping;
    }

    /**
     * One entry per config, so a field masked for two of its types counts twice in the summaries
     * below.
     */
    private List<MaskingConfig> configs() {
        return mapping.flatten().stream().flatMap(m -> m.getConfigs().values().stream())
                .collect(Collectors.toList());
    }

    public int getMaskedFieldCount() {
        // Counts mappings, not configs: a field with configs for several types counts once.
        return (int) mapping.flatten().stream().filter(m -> !m.getConfigs().isEmpty()).count();
    }

    /** The type masked most often; the first masked one on a tie, UNKNOWN when none is. */
    public SchemaType getMostCommonType() {
        List<SchemaType> types = configs().stream().map(MaskingConfig::getMongoType).collect(Collectors.toList());
        // When mostFrequentElement gives nothing, the first entry in the tree's flatten order is
        // used instead.
        return MaskingLimitGuard.mostFrequentElement(types).orElse(types.isEmpty() ? ScalarType.UNKNOWN : types.get(0));
    }

    /** The rule used most often; the first used one on a tie, null when none is. */
    public MaskingRule getMostCommonRule() {
        List<MaskingRule> rules = configs().stream().map(MaskingConfig::getRule).collect(Collectors.toList());
        return MaskingLimitGuard.mostFrequentElement(rules).orElse(rules.isEmpty() ? null : rules.get(0));
    }

    /** A copy whose mapping tree can be changed without changing this one's. */
    public MaskingSettings copy() {
        // The active flag and the filter are carried over as they are.
        MaskingSettings copy = new MaskingSettings(mapping.copy(null));
        copy.active = active;
        copy.filter = filter;
        return copy;
    }

    /**
     * Puts the state of a copy of these settings back into them: each mapping takes the configs of
     * the copy's mapping of the same field, so that the mappings stay those shown and those the
     * commands' history holds.
     */
    public void restore(MaskingSettings saved) {
        List<MaskingMapping> kept = saved.mapping.flatten();
        for (MaskingMapping live : mapping.flatten()) {
            // Mappings are paired by the identical field object (==), not by equality. A live
            // mapping with no partner in the snapshot keeps its configs.
            kept.stream().filter(k -> k.getField() == live.getField()).findFirst().ifPresent(k -> {
                // Clearing first drops configs that the snapshot lacks, rather than merging the
                // two.
                live.getConfigs().clear();
                live.getConfigs().putAll(k.getConfigs());
            });
        }
        active = saved.active;
        filter = saved.filter;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /** Unmasks every field. */
    public void reset() {
        // The active flag and the filter are left as they are.
        mapping.flatten().forEach(m -> m.getConfigs().clear());
    }

    public void setFilter(FieldFilter filter) {
        this.filter = filter;
    }

    public FieldFilter getFilter() {
        return filter;
    }
}
