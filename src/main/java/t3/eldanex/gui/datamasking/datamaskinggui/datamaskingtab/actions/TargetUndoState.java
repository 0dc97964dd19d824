/*
 * Holds one side of a target change: the target collection and a settings copy.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.TargetCollection;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;

class TargetUndoState {

  TargetCollection target;
  MaskingSettings snapshot;

}
