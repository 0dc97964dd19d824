package t3.utils.common.js.parser;

/**
 * A listener of JavaScript parse trees doing nothing by default: override the callbacks needed.
 */
public class JsBaseListener extends JsParserBaseListener {
}
