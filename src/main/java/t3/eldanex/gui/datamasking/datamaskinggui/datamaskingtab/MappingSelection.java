/*
 * Lets actions read and change a tab's mapping tree: the current unit's root mapping, the selected
 * mappings, selecting one, and showing settings again after a change.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

/**
 * The mapping tree of a tab: its root, its selection, and showing another unit's settings.
 */
public interface MappingSelection {

    MaskingMapping getRootMapping();

    /** The first selected mapping; null when none is. */
    MaskingMapping getSelectedMapping();

    List<MaskingMapping> getSelectedMappings();

    void select(MaskingMapping mapping);

    /** Shows the settings' mappings (after a change of them). */
    void reload(MaskingSettings settings);
}
