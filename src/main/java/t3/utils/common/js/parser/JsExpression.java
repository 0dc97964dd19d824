/*
 * Roots an expression source's tree in a node of its own, which only code in this package can
 * build.
 */
package t3.utils.common.js.parser;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The parse tree of a source read as one expression by {@link JsParser#expression()}. Its one child
 * is the source's tree: the expression and whatever follows it that could not be parsed.
 */
public class JsExpression extends ParserRuleContext {

    JsExpression(JsParser.ExpressionSourceContext source) {
        addChild(source);
        // Links the source back up to this root, which addChild alone does not do.
        source.setParent(this);
    }
}
