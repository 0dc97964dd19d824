/*
 * Makes a fresh parser over the given tokens each time build is called.
 */
package t3.utils.common.js.parser;

/**
 * Builds a parser over a JavaScript token stream. It prints nothing: its errors are read through
 * getNumberOfSyntaxErrors() and the error nodes of the tree.
 */
public class JsParserBuilder {
    private final JsTokenStream tokens;

    public JsParserBuilder(JsTokenStream tokens) {
        this.tokens = tokens;
    }

    public JsParser build() {
        JsParser parser = new JsParser(tokens);
        // The syntax-error count still rises with the listeners removed; only the console output
        // goes.
        parser.removeErrorListeners();
        return parser;
    }
}
