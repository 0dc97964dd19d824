/*
 * Handles a selection event by running MoveDownMaskingCommand.DEFAULT through the command executor
 * held by the MaskingController passed at construction.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownMaskingCommand;

class ApplyDefaultSelectionListener extends SelectionAdapter {
	private final MaskingController owner;

	ApplyDefaultSelectionListener(MaskingController controller) {
		owner = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The command goes through the controller's shared executor rather than being run directly
		// by this listener.
		owner.commandExecutor.execute(MoveDownMaskingCommand.DEFAULT);
	}
}
