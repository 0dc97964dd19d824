/*
 * Match settings whose defaults are squashed array detection with sub-documents included.
 */
package app.utils.document;

public interface MatchOptions {

    default ArrayDetectionMode getArrayMode() {
        return ArrayDetectionMode.SQUASH;
    }

    default boolean isSubDocuments() {
        return true;
    }



}
