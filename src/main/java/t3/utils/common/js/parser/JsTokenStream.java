/*
 * Buffers the lexer's tokens; only this package, through JsLexerBuilder, can make one.
 */
package t3.utils.common.js.parser;

import org.antlr.v4.runtime.CommonTokenStream;

/**
 * The tokens of a JavaScript source, as read by a {@link JsLexer}, for a {@link JsParser}.
 */
public class JsTokenStream extends CommonTokenStream {

    JsTokenStream(JsLexer lexer) {
        super(lexer);
    }
}
