/*
 * Adapts the connection panel's choose and reset callbacks to the host's chooseSourceConnection
 * and resetSourceConnection.
 */
package t3.utils.export.sqlimport;

import t3.utils.export.ui.ConnectionActions;

class HostActions implements ConnectionActions {
   final ScriptHost host;

   HostActions( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void onChooseConnection() {
      this.host.chooseSourceConnection();
   }

   @Override
   public void onResetConnection() {
      this.host.resetSourceConnection();
   }
}
