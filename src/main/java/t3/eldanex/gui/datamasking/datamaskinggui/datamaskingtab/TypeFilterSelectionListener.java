/*
 * When the type combo changes, rebuilds the rule combo's items as "All" followed by the
 * descriptions of the applicable rules, then selects "All".
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TypeFilterSelectionListener extends SelectionAdapter {
	private final FilterPanel owner;

	TypeFilterSelectionListener(FilterPanel owner){
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Index 0 means all types and lists every rule. Any other index n uses the SQL-export type
		// at position n-1, so index 2 lists the rules for the second type.
		if(owner.typeCombo.getSelectionIndex() == 0){
			owner.ruleNames.clear();
			owner.ruleNames.add("All");
			owner.ruleNames.addAll(EnumSet.allOf(MaskingRule.class).stream().map(MaskingRule::getDescription).toList());
			owner.ruleCombo.removeAll();
			owner.ruleCombo.setItems(owner.ruleNames.toArray(String[]::new));
		}
		else{
			owner.ruleNames.clear();
			owner.ruleNames.add("All");
			owner.ruleNames.addAll(MaskingSupport.rulesFor(t3.datamasking.MaskingLimitGuard.allSqlExportTypes().get(owner.typeCombo.getSelectionIndex() - 1)).stream().map(MaskingRule::getDescription).toList());
			owner.ruleCombo.removeAll();
			owner.ruleCombo.setItems(owner.ruleNames.toArray(String[]::new));
		}
		// Each change of type resets the rule choice to "All".
		owner.ruleCombo.select(0);
	}
}
