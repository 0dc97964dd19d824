/*
 * Carries the same tree as JsExpression, typed so that callers can tell a function source by its
 * class.
 */
package t3.utils.common.js.parser;

/**
 * The parse tree of a source whose expression is a function expression, e.g.
 * {@code function (x, y) { return x+y; }}.
 */
public class JsFunctionExpression extends JsExpression {

    JsFunctionExpression(JsParser.ExpressionSourceContext source) {
        super(source);
    }
}
