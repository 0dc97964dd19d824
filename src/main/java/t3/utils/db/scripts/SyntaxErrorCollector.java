/*
 * Parse-tree listener that gathers the line numbers of error nodes into a set owned by the caller,
 * for parseErrors.
 */
package t3.utils.db.scripts;

import java.util.Set;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.common.js.parser.JsBaseListener;

class SyntaxErrorCollector extends JsBaseListener {
    final Set<String> errors;
    final MongoFunctionStore store;
    SyntaxErrorCollector(MongoFunctionStore store, Set<String> errors) {
        this.store = store;
        this.errors = errors;
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        // Because errors is a set, several errors on one line count once. Once three distinct
        // lines are held, later lines are dropped.
        if (errors.size() < MongoFunctionStore.MAX_ERRORS) {    // limit after 3 errors
            errors.add(node.getSymbol().getLine() + "");
        }
    }
}
