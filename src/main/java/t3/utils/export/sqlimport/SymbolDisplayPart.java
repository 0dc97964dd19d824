/*
 * Handles the source table buttons: selecting asks for a source connection first if none is set,
 * then opens a table picker; clearing delegates to the host.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.dialogs.TableSelectionDialog;
import t3.veltavio.schema.SqlTable;
import t3.utils.export.ui.TableActions;

class SymbolDisplayPart implements TableActions {
   final ScriptHost host;

   SymbolDisplayPart( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void selectTable() {
      if (this.host.sourceConnection == null) {
         this.host.chooseSourceConnection();
      }

      // Checked again, since chooseSourceConnection may still leave no connection.
      if (this.host.sourceConnection != null) {
         TableSelectionDialog dialog = new TableSelectionDialog(this.host.getShell(), this.host.sourceConnection, false);
         dialog.setMessage("Select the table to import");
         if (dialog.open() == 0) {
            SqlTable table = dialog.getSelectedTable();
            if (table == null) {
               return;
            }

            // Blank or whitespace-only catalog and schema are passed as null.
            this.host.setSourceTable(StringUtils.trimToNull(table.getCatalog()), StringUtils.trimToNull(table.getSchema()), table.getName());
         }

         // Fires after a cancelled dialog too, but not when the dialog closes with no table
         // selected.
         this.host.fireStateChanged();
      }
   }

   @Override
   public void clearTable() {
      this.host.clearSourceTable();
   }
}
