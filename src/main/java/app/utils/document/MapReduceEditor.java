/*
 * Single-method interface that supplies a human-readable display string, so it can be implemented
 * with a lambda.
 */
package app.utils.document;

@FunctionalInterface public interface MapReduceEditor {

     String getHumanReadableDisplayString();



}
