/*
 * Holder that cannot be instantiated, since its only constructor is private.
 */
package t3.utils.export.sqlimport;

class ExportUtils {
   private ExportUtils() {
   }
}
