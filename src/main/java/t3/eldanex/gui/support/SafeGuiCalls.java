/*
 * Turns a failing call into a logged fallback, and reads a collection's validator settings from
 * its listCollections entry. isValidationSupported checks the server version before it asks the
 * server anything. getValidationOptions fills in the server defaults for a level or action that is
 * left unset.
 */
package t3.eldanex.gui.support;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import t3.utils.connman.Connection;
import t3.utils.connman.version.ServerVersion;

/**
 * Calls whose failure must not end the work that makes them, and the validator reads made that
 * way.
 */
public final class SafeGuiCalls {

    /** Servers from 3.2 take a validator. */
    private static final ServerVersion VALIDATOR_VERSION = ServerVersion.of(3, 2);

    private SafeGuiCalls() {
    }

    /** The call's result, or the fallback when it throws; the error is logged. */
    public static <T> T callSafely(Callable<T> call, T fallback) {
        // Catches any Exception, checked ones included, but not Errors; the fallback's string form
        // goes into the warning.
        try {
            return call.call();
        } catch (Exception e) {
            Logger.warn(e, "Call failed, going on with " + fallback);
            return fallback;
        }
    }

    /** Whether the collection can take a validator: its server is 3.2 or later and it is no view. */
    public static boolean isValidationSupported(Connection connection, String database, String collection) {
        // The version is checked first, so an older server is never asked to list collections.
        if (!connection.isAtLeast(VALIDATOR_VERSION)) {
            return false;
        }
        Document info = connection.getDatabase(database).listCollections()
                .filter(Filters.eq("name", collection)).first();
        // A collection that does not exist has no entry and gives false, as a view does.
        return info != null && !"view".equals(info.getString("type"));
    }

    /**
     * The collection's validator with its level and action (the server's defaults, strict and
     * error, when not set), or empty when the collection has no validator.
     */
    public static Optional<ValidationOptions> getValidationOptions(MongoDatabase database, String collection) {
        Document info = database.listCollections().filter(Filters.eq("name", collection)).first();
        // A missing collection and an entry without options both end up as an empty options
        // document, which gives an empty result below.
        Document options = info == null ? new Document() : info.get("options", new Document());
        Document validator = options.get("validator", Document.class);
        if (validator == null || validator.isEmpty()) {
            return Optional.empty();
        }
        // For example, options {validator: {a: 1}} with no level or action give level strict and
        // action error.
        return Optional.of(new ValidationOptions().validator(validator)
                .validationLevel(ValidationLevel.fromString(options.getString("validationLevel") == null
                        ? "strict" : options.getString("validationLevel")))
                .validationAction(ValidationAction.fromString(options.getString("validationAction") == null
                        ? "error" : options.getString("validationAction"))));
    }
}
