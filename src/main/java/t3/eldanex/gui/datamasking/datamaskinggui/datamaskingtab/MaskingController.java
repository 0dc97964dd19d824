/*
 * Wraps the command bar that the apply-default button's listener is given.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Runs a masking tab's commands by id.
 */
class MaskingController {

    final CommandBar commandExecutor;

    MaskingController(CommandBar commandExecutor) {
        this.commandExecutor = commandExecutor;
    }
}
