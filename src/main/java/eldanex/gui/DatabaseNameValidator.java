/*
 * Turns the MongoDB driver's database name check into a boolean: a name the driver rejects with
 * IllegalArgumentException gives true, so callers can test names without catching anything.
 */
package eldanex.gui;

import com.mongodb.MongoNamespace;

/**
 * Checks database names against the rules of the MongoDB driver.
 */
final class DatabaseNameValidator {

    private DatabaseNameValidator() {
    }

    /**
     * @return True when the name is null, empty or holds a character a database name may not have.
     */
    static boolean isInvalid(String databaseName) {
        try {
            MongoNamespace.checkDatabaseNameValidity(databaseName);
            return false;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
