/*
 * State map for an SQL import tab, tagged with type SqlImportTab, version 1 and the SQL_IMPORT
 * feature. createHandler builds a new ScriptHost over this state and the given parameters on each
 * call.
 */
package t3.utils.export.sqlimport;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class SqlImportTab extends StateMap {
   public SqlImportTab() {
   }

   /**
    * Rebuilds the tab from an existing map of values, handed straight to StateMap.
    */
   public SqlImportTab( Map m ) {
      super(m);
   }

   @Override
   public int getVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "SqlImportTab";
   }

   @Override
   public Feature getAppFeature() {
      return Feature.SQL_IMPORT;
   }

   public ScriptHost createScriptHost( ParamMap state ) {
      return new ScriptHost(this, state);
   }

   @Override
   public NavigationHandler createHandler( ParamMap state ) {
      return this.createScriptHost(state);
   }
}
