/*
 * Checks the texts of the map-reduce editor before a job is sent. The functions go through a
 * stored-function syntax checker, and the JSON goes through the BSON document parser. Each check
 * returns null when the text is accepted, or else a message that can be shown.
 */
package t3.eldanex.gui.mapreduce;

import java.util.List;

import org.bson.Document;

import t3.utils.db.scripts.MongoFunctionStore;

/**
 * Checks the texts of the Map-Reduce screen before a job is sent: the JavaScript functions with the
 * JavaScript grammar stored functions are checked with, the query and sort as JSON documents. Each
 * check answers null when the text is accepted, otherwise the message to show.
 */
class ScriptValidator {

    private final MongoFunctionStore functions = new MongoFunctionStore();

    /** Checks the map() function. */
    String validate(String js) {
        // The map() function is checked the same way as any other function.
        return validateFunction(js);
    }

    /** Checks a JavaScript function expression, e.g. function (key, values) { ... }. */
    String validateFunction(String js) {
        List<String> errors = functions.checkSyntax(js);
        // An empty list of errors means the text is accepted; several errors are joined with line
        // breaks into one message.
        return errors.isEmpty() ? null : String.join("\n", errors);
    }

    /** Checks a JSON document. */
    String validateJson(String json) {
        try {
            // The parsed document is thrown away; only whether parsing throws matters here.
            Document.parse(json);
            return null;
        } catch (RuntimeException e) {
            // The exception's message becomes the text shown to the user.
            return e.getMessage();
        }
    }
}
