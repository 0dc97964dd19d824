package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listener of the map() editor: the screen's actions follow its text (nothing to execute while
 * it is blank).
 */
class SymbolDisplayPart implements ModifyListener {

    final MapFunctionTab tab;

    SymbolDisplayPart(MapFunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        tab.screen.refreshActions();
    }
}
