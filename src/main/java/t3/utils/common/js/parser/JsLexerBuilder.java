/*
 * Is configured first and then built: lenient must be set before build, which makes a new lexer
 * over the whole input each time and hands it to a JsTokenStream.
 */
package t3.utils.common.js.parser;

import org.antlr.v4.runtime.CharStreams;

/**
 * Builds the token stream of a JavaScript source. A lenient lexer also reads a '/' after ')' as the
 * start of a regular expression (as in {@code if (x) /a/.test(s)}); a strict one reads it as
 * division there (as in {@code (a + b) / 2}).
 */
public class JsLexerBuilder {
    private final String input;
    /**
     * False unless set, so a plain build lexes strictly.
     */
    private boolean lenient;

    public JsLexerBuilder(String input) {
        this.input = input;
    }

    public JsLexerBuilder lenient(boolean lenient) {
        this.lenient = lenient;
        return this;
    }

    public JsTokenStream build() {
        JsLexer lexer = new JsLexer(CharStreams.fromString(input));
        // Set before the stream exists, so every token is read in this mode.
        lexer.lenient = lenient;
        // Problems are read from the parser, not printed.
        lexer.removeErrorListeners();
        return new JsTokenStream(lexer);
    }
}
