/*
 * Checks how MongoFunctionStore validates function scripts. checkSyntax returns an empty list for
 * a function expression, even one with a regex literal, a template string and lines without
 * semicolons. parseErrors opens with one fixed message, then gives either the error lines or an
 * example function.
 */
package t3.utils.db.scripts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MongoFunctionStoreTest {

    private final MongoFunctionStore store = new MongoFunctionStore();

    @Test
    void onlyAValidFunctionExpressionPasses() {
        assertEquals(List.of(), store.checkSyntax("function (x, y) { return x+y; }"));
        assertEquals(List.of(), store.checkSyntax(
                "function (doc) {\n  var re = /a\\/b/i\n  return `${doc.name}: ${re.test(doc.path) ? 1 : 2}`\n}"));
        assertEquals(List.of("Invalid javascript code", "Errors detected at line(s): 1"),
                store.parseErrors("function (x { return", false));
        // The broken statements are on the third and fourth lines, so both numbers are listed in
        // order and joined by a comma.
        assertEquals(List.of("Invalid javascript code", "Errors detected at line(s): 3, 4"),
                store.parseErrors("function () {\n  var x = 1;\n  x +;\n  y = (;\n}", false));
        assertEquals(List.of("Invalid javascript code",
                "Not a valid function expression. e.g. function (x, y) { return x+y; }"),
                store.parseErrors("1+2", false));
    }
}
