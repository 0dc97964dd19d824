/*
 * Keeps the tab's filter combo so other classes in the package can read or set it.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.widgets.Combo;

/**
 * The field mode of a masking tab: the combo of the {@link FieldFilter}s, in their order.
 */
class TabContent {

    final Combo filterCombo;

    TabContent(Combo filterCombo) {
        this.filterCombo = filterCombo;
    }
}
