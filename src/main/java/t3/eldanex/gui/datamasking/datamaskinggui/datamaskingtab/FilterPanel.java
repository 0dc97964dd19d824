/*
 * Holds the type and rule combos with the rule names; MaskingPanel reads ruleNames at the rule
 * combo's selection index, so entry i must name the rule of combo item i, index 0 included.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Combo;

/**
 * The type and rule filters of the mapping tree; the rule combo lists the rules of the chosen type.
 */
class FilterPanel {

    final Combo typeCombo;
    final Combo ruleCombo;
    final List<String> ruleNames = new ArrayList<>();

    FilterPanel(Combo typeCombo, Combo ruleCombo) {
        this.typeCombo = typeCombo;
        this.ruleCombo = ruleCombo;
    }
}
