/*
 * Callback contract for messages and errors, each tied to a usage item.
 */
package app.utils.sqlexport;

public interface ExportListener
{
   public void reportMessage (UsageItem usageItem, String message);

   public void reportError (UsageItem usageItem, Throwable throwable);

}
