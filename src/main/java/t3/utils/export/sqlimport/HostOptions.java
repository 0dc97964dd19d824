/*
 * Exposes the host's target connection and settings to the export UI. Connection, database and
 * collection names stay null until a target connection, database and collection are all set, and
 * until then a validation message asks for the collection.
 */
package t3.utils.export.sqlimport;

import t3.utils.Feature;
import t3.utils.AppInfo;
import t3.utils.export.TargetInfo;

class HostOptions implements TargetInfo {
   final ScriptHost host;

   HostOptions( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public String getSourceName() {
      return this.host.settings.getSourceName();
   }

   @Override
   public String getConnectionName() {
      return this.isIncomplete() ? null : this.host.targetConnection.getConnectionInfo().getDisplayName();
   }

   @Override
   public String getDatabaseName() {
      return this.isIncomplete() ? null : this.host.settings.getTargetDatabase();
   }

   @Override
   public String getCollectionName() {
      return this.isIncomplete() ? null : this.host.settings.getTargetCollection();
   }

   @Override
   public String getConnectionDescription() {
      // Unlike the name getters, this and getServerDescription pass the connection through even
      // when the target is incomplete.
      return this.describeConnection(this.host.targetConnection);
   }

   @Override
   public String getServerDescription() {
      return this.describeServer(this.host.targetConnection);
   }

   @Override
   public String getValidationMessage() {
      return this.isIncomplete() ? "Select target collection" : null;
   }

   @Override
   public boolean isReadOnlyLocked() {
      // Locked only when the read-only lock feature is enabled and the target connection is marked
      // read-only; an incomplete target is never reported as locked.
      return this.isIncomplete() ? false : AppInfo.hasFeature(Feature.READ_ONLY_LOCK) && this.host.targetConnection.getConnectionInfo().isReadOnly();
   }

   /**
    * True when any of the three target parts is missing; this guard keeps getConnectionInfo from
    * being called on a null connection.
    */
   private boolean isIncomplete() {
      return this.host.targetConnection == null || this.host.settings.getTargetDatabase() == null || this.host.settings.getTargetCollection() == null;
   }
}
