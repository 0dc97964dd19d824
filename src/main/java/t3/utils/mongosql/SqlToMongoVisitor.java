/*
 * Walks SQL expression parse trees and builds Expression objects for MongoDB filters. Comparisons
 * become Predicate2 with operators such as $eq or $lt; AND, OR and NOT become operator predicates;
 * the LIKE family becomes regex patterns; literals become LiteralExpression values; and names
 * become Identifier. Each visit returns an Expression, and compound nodes recurse through visit on
 * their children. When the running instance is an ExpressionVisitor, its DISTINCT flag is passed
 * into comparisons, BETWEEN and IN. Unsupported constructs throw VisitorParseError or
 * QueryException, and other failures are wrapped by wrapError so they carry the parse context.
 */
package t3.utils.mongosql;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.bson.Document;

import t3.utils.ByteFormatter;
import t3.utils.NumberConverter;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.json.parser.JsonParser;
import t3.utils.mongo.sql.parser.SqlParser.AndContext;
import t3.utils.mongo.sql.parser.SqlParser.BetweenContext;
import t3.utils.mongo.sql.parser.SqlParser.BinaryOpContext;
import t3.utils.mongo.sql.parser.SqlParser.BindParamContext;
import t3.utils.mongo.sql.parser.SqlParser.CaseContext;
import t3.utils.mongo.sql.parser.SqlParser.CollateContext;
import t3.utils.mongo.sql.parser.SqlParser.ComparisonContext;
import t3.utils.mongo.sql.parser.SqlParser.ExpressionListContext;
import t3.utils.mongo.sql.parser.SqlParser.FunctionCallContext;
import t3.utils.mongo.sql.parser.SqlParser.IdentifierContext;
import t3.utils.mongo.sql.parser.SqlParser.InListContext;
import t3.utils.mongo.sql.parser.SqlParser.IsContext;
import t3.utils.mongo.sql.parser.SqlParser.LikeContext;
import t3.utils.mongo.sql.parser.SqlParser.LiteralContext;
import t3.utils.mongo.sql.parser.SqlParser.LiteralValueContext;
import t3.utils.mongo.sql.parser.SqlParser.OperationContext;
import t3.utils.mongo.sql.parser.SqlParser.OrContext;
import t3.utils.mongo.sql.parser.SqlParser.QualifiedNameContext;
import t3.utils.mongo.sql.parser.SqlParser.RaiseContext;
import t3.utils.mongo.sql.parser.SqlParser.SimpleIdentifierContext;
import t3.utils.mongo.sql.parser.SqlParser.SubqueryContext;
import t3.utils.mongo.sql.parser.SqlParser.UnaryContext;
import t3.utils.mongo.sql.parser.SqlParser.WrappedContext;
import t3.utils.json.JsonParseException2;

/**
 * Base class for visitors that translate SQL expressions to MongoDB query expressions.
 */
class SqlToMongoVisitor extends SqlVisitorBase {

    /**
     * Maps SQL comparison tokens to Mongo operators: "=" and "==" both give $eq, and "!=" and "<>"
     * both give $ne.
     */
    private static final ImmutableMap comparisonOperators = new ImmutableMap.Builder<String, String>()
            .put("=", "$eq")
            .put("==", "$eq")
            .put("!=", "$ne")
            .put("<>", "$ne")
            .put("<", "$lt")
            .put("<=", "$lte")
            .put(">", "$gt")
            .put(">=", "$gte")
            .build();

    /**
     * Used when operands are swapped to put the reference on the left. For example 5 < age becomes
     * age > 5, so $lt maps to $gt and $lte to $gte, while $eq and $ne map to themselves.
     */
    private static final ImmutableMap reversedComparisonOperators = new ImmutableMap.Builder<String, String>()
            .put("$eq", "$eq")
            .put("$ne", "$ne")
            .put("$lt", "$gt")
            .put("$gte", "$lte")
            .put("$gt", "$lt")
            .put("$lte", "$gte")
            .build();

    SqlToMongoVisitor(String sql) {
        super(sql);
    }

    @Override
    public Expression visitComparison(ComparisonContext ctx) {
        // Either NOT keyword, or both, gives $ne. With no right operand the value compared is null.
        if (ctx.notKeyword() == null && ctx.secondNotKeyword() == null)
            return buildBinary(ctx, ctx.expression(), "$eq", null);
        else {
            return buildBinary(ctx, ctx.expression(), "$ne", null);
        }
    }

    @Override
    public Expression visitCase(CaseContext ctx) {
        throw new VisitorParseError(this, ctx, "CASE statements are not supported");
    }

    @Override
    public Expression visitUnary(UnaryContext ctx) {

        // The operand is visited first so its value can be inspected. Unary + and - apply only to
        // numeric constants: -5 folds to a negated literal, while -age is refused.
        final Expression operand = (Expression) visit(ctx.expression());

        if (ctx.operator() != null) {

            final String op = ctx.operator().getText();
            if (operand.getValue() instanceof Number) {
                if ("+".equals(op))
                    return operand;
                else if ("-".equals(op)) {
                    Number number = (Number) operand.getValue();
                    return LiteralExpression.of(NumberConverter.negate(number));
                }
            }
            throw new VisitorParseError(this, ctx, "Operator '" + op + "' is not supported in this context");
        } else if (ctx.notKeyword() != null) {
            // NOT wraps whatever its operand produced in a $not operator predicate.
            return Predicate2.ofOperator("$not", operand);
        } else {
            throw new VisitorParseError(this, ctx, "Unknown unary operator");
        }
    }

    @Override
    public Expression visitAnd(AndContext ctx) {
        // Every child of the AND node is visited, and the results go into one $and list.
        List<Expression> operands = (List) ctx.expression().stream().map(this::visit).collect(Collectors.toList());
        return Predicate2.ofOperator("$and", new ExpressionList(operands));
    }

    @Override
    public Expression visitBinaryOp(BinaryOpContext ctx) {
        // Child 1 is the operator token between the two operands, and it is translated through
        // comparisonOperators.
        final String op = (String) comparisonOperators.get(ctx.getChild(1).getText());
        return buildBinary(ctx, ctx.expression(0), op, ctx.expression(1));
    }

    @Override
    public Expression visitLike(LikeContext ctx) {

        // The pattern side is visited before the left operand and must be a string literal.
        final Expression right = (Expression) visit(ctx.expression(1));
        if (!(right instanceof StringLiteral)) {
            throw new VisitorParseError(this, ctx.expression(1),
                    "Only string literals are supported for LIKE/REGEXP/MATCH expressions");
        }
        final String like = ((StringLiteral) right).getString();

        // ESCAPE is optional and must also be a string literal; without it, the escape character
        // passed on is null.
        final Expression escapeExpr = ctx.escapeKeyword() != null
                ? ((Expression) visit(ctx.expression(2)))
                : null;
        if (escapeExpr != null && !(escapeExpr instanceof StringLiteral)) {
            throw new VisitorParseError(this, ctx.expression(2),
                    "Only string literals are supported for ESCAPE expressions");
        }
        final String escapeChar = escapeExpr != null ? ((StringLiteral) escapeExpr).getString() : null;

        // Any exception from the pattern builders, or from visiting the left operand, is passed
        // through wrapError with this LIKE context.
        try {
            final RegexExpression pattern;
            if (ctx.likeKeyword() != null)
                pattern = RegexExpression.ofLike(like, escapeChar);
            else if (ctx.matchKeyword() != null)
                throw new VisitorParseError(this, ctx, "MATCH expression is not supported");
            else if (ctx.regexpKeyword() != null)
                pattern = RegexExpression.ofRegexp(like, escapeChar);
            else if (ctx.similarKeyword() != null) {
                pattern = RegexExpression.ofSimilar(like, escapeChar);
            } else {
                throw new VisitorParseError(this, ctx, "Expression is not supported");
            }
            // NOT keeps the comparison and wraps only the pattern in $not, so the left operand is
            // compared against the negated pattern.
            if (ctx.notKeyword() != null) {
                return Predicate2.ofComparison((Expression) visit(ctx.expression(0)), Predicate2.ofOperator("$not", pattern));
            } else {
                return Predicate2.ofComparison((Expression) visit(ctx.expression(0)), pattern);
            }
        } catch (Exception ex) {
            throw wrapError(ctx, ex);
        }
    }

    @Override
    public Expression visitIs(IsContext ctx) {
        // IS and IS NOT reuse the binary comparison path as $eq and $ne.
        return buildBinary(ctx, ctx.expression(0), (ctx.notKeyword() != null ? "$ne" : "$eq"),
                ctx.expression(1));
    }

    @Override
    public Expression visitWrapped(WrappedContext ctx) {
        return (Expression) visit(ctx.expression());
    }

    @Override
    public Expression visitBindParam(BindParamContext ctx) {
        throw new VisitorParseError(this, ctx, "BIND_PARAM clause is not supported");
    }

    @Override
    public Expression visitOperation(OperationContext ctx) {
        throw new VisitorParseError(this, ctx, "OPERATION clause is not supported for operator '" + ctx.getChild(1) + "'");
    }

    @Override
    public Expression visitBetween(BetweenContext ctx) {
        // The three children are the tested value, the lower bound and the upper bound, and NOT
        // BETWEEN returns the BetweenExpression's own negation.
        try {
            boolean distinct = false;
            if (this instanceof ExpressionVisitor)
                distinct = ((ExpressionVisitor) this).isDistinct();
            BetweenExpression result = new BetweenExpression(
                    (Expression) visit(ctx.expression(0)),
                    (Expression) visit(ctx.expression(1)),
                    (Expression) visit(ctx.expression(2)),
                    distinct
            );
            return (ctx.notKeyword() != null) ? result.getNegation() : result;
        } catch (Exception ex) {
            throw wrapError(ctx, ex);
        }
    }

    @Override
    public Expression visitSubquery(SubqueryContext ctx) {
        throw new VisitorParseError(this, ctx, "Nested SELECT statements are not supported");
    }

    @Override
    public Expression visitFunctionCall(FunctionCallContext ctx) {

        if (ctx.distinctKeyword() != null)
            throw new VisitorParseError(this, ctx, "DISTINCT clause is not supported in functions");

        Expression arguments;
        // With no expression list and four children, the call is read as name ( * ) and gets a
        // single StarExpression argument. With no list and any other child count, such as f(), the
        // arguments are null.
        if (ctx.expressionList() == null && ctx.getChildCount() == 4) {
            // Function called with * as its argument
            arguments = new ExpressionList(Collections.singleton(new StarExpression()));
        } else {
            // Function with arguments
            arguments = (ctx.expressionList() != null) ? (Expression) visit(ctx.expressionList()) : null;
        }

        // The name is turned into an Identifier, and the call is built through the overridable
        // buildFunction, which by default asks FunctionRegistry.
        final Identifier functionName = (Identifier) visit(ctx.functionName());
        return buildFunction(functionName, arguments);
    }

    @Override
    public Expression visitCollate(CollateContext ctx) {
        throw new VisitorParseError(this, ctx, "COLLATE clause is not supported");
    }

    @Override
    public Expression visitRaise(RaiseContext ctx) {
        throw new VisitorParseError(this, ctx, "RAISE statements are not supported");
    }

    @Override
    public Expression visitInList(InListContext ctx) {

        // IN operator with a select statement
        if (ctx.expressionList() == null) {

            // Only a literal list of values is accepted after IN.
            throw new VisitorParseError(this, ctx, "expected expression list");
        }

        try {
            boolean distinct = false;
            if (this instanceof ExpressionVisitor)
                distinct = ((ExpressionVisitor) this).isDistinct();
            InListExpression result = new InListExpression(
                    (Expression) visit(ctx.expression()),
                    (Expression) visit(ctx.expressionList()),
                    distinct
            );
            // NOT IN wraps the whole InListExpression in $not instead of negating each element.
            return (ctx.notKeyword() != null) ? Predicate2.ofOperator("$not", result) : result;
        } catch (Exception ex) {
            throw wrapError(ctx, ex);
        }
    }

    @Override
    public Expression visitLiteral(LiteralContext ctx) {

        LiteralValueContext text = ctx.literalValue();
        if (text.numericToken() != null) {
            // Numeric token text is turned into a Number by ByteFormatter.parseNumber.
            return LiteralExpression.of(ByteFormatter.parseNumber(text.getText()));
        } else if (text.stringToken() != null) {
            String str = ctx.getText();
            // Text shorter than two characters cannot hold both quotes, so null is returned, just
            // as for text that is not quoted below.
            if (str.length() < 2)
                return null;

            if (str.startsWith("'") && str.endsWith("'")) { // SQL-92 string literal
                // Quotes are stripped and doubled quotes are collapsed, so 'it''s' becomes it's.
                return LiteralExpression.of(str.substring(1, str.length() - 1).replace("''", "'"));
            }
            if (str.startsWith("\"") && str.endsWith("\"")) { // SQLite extension
                // Double-quoted text is handled the same way, so "a""b" becomes a"b.
                return LiteralExpression.of(str.substring(1, str.length() - 1).replace("\"\"", "\""));
            }
            return null;
        } else if (text.nullToken() != null) {
            return NullLiteral.NULL;
        } else if (text.currentTimeToken() != null) {
            // CURRENT_TIME, CURRENT_DATE and CURRENT_TIMESTAMP all give the same
            // TimeLiteral.of(null) and are not told apart here.
            return TimeLiteral.of(null);
        } else if (text.currentDateToken() != null) {
            return TimeLiteral.of(null);
        } else if (text.currentTimestampToken() != null) {
            return TimeLiteral.of(null);
        } else if (text.blobToken() != null) {
            throw new VisitorParseError(this, ctx, "BLOB literal is not supported");
        } else if (text.booleanToken() != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case.
            return LiteralExpression.of(Boolean.parseBoolean(text.getText()));
        } else if (text.jsonToken() != null) {
            Document doc;
            try {
                // The JSON literal text is parsed and converted into a Document, and a parse error
                // is rethrown with this literal's context attached.
                doc = DocumentConverter.toDocument(new JsonParser().parse(text.getText(), false));
            } catch (JsonParseException2 ex) {
                throw wrapError(ctx, ex);
            }
            return LiteralExpression.of(doc);
        }

        throw new VisitorParseError(this, ctx, "Unsupported literal");
    }

    @Override
    public Expression visitOr(OrContext ctx) {
        List<Expression> operands = (List) ctx.expression().stream().map(this::visit).collect(Collectors.toList());
        return Predicate2.ofOperator("$or", new ExpressionList(operands));
    }

    @Override
    public Expression visitIdentifier(IdentifierContext ctx) {
        // A reserved keyword used as a bare name is refused, and the message shows the bracket and
        // backquote forms that would be accepted.
        if (ctx.keyword() != null) {
            String keyword = ctx.keyword().getText().toUpperCase();
            throw new QueryException(sql, ctx, "SQL keyword '" + keyword + "' may not be used as an identifier, but you may use [" + keyword + "] or `" + keyword + "` instead");
        }
        return new Identifier(ctx.identifierToken().getText());
    }

    @Override
    public Expression visitSimpleIdentifier(SimpleIdentifierContext ctx) {
        if (ctx.keyword() != null) {
            String keyword = ctx.keyword().getText().toUpperCase();
            throw new QueryException(sql, ctx, "SQL keyword '" + keyword + "' may not be used as an identifier, but you may use [" + keyword + "] or `" + keyword + "` instead");
        }
        return new Identifier(ctx.identifierToken().getText());
    }

    @Override
    public Expression visitQualifiedName(QualifiedNameContext ctx) {
        List<IdentifierContext> identifiers = ctx.identifierList().identifier();
        // Each part goes through visitIdentifier, so keywords are refused there too, and the parts
        // are joined with dots; db.users.name becomes one Identifier "db.users.name".
        String names = String.join(".", identifiers.stream().map(i -> ((Identifier) visitIdentifier(i)).columnName())
                .collect(Collectors.toList()));
        return new Identifier(names);
    }

    @Override
    public Expression visitExpressionList(ExpressionListContext ctx) {

        // A one-element list returns that single expression unwrapped, so callers such as IN
        // receive either a plain expression or an ExpressionList.
        if (ctx.expression().size() == 1) {
            return (Expression) visit(ctx.expression(0));
        } else {
            return new ExpressionList((Collection) ctx.expression().stream().map(this::visit).collect(Collectors.toList()));
        }
    }

    protected Expression buildFunction(Identifier functionName, Expression arguments) {
        return FunctionRegistry.callFunction(functionName, arguments);
    }

    /**
     * Visits both sides, with a missing right side standing for NULL, then moves the reference to
     * the left and builds a Predicate2 comparison.
     */
    private Expression buildBinary(ParserRuleContext ctx, ParseTree left, String op, ParseTree right) {

        Expression leftExpr = (Expression) visit(left);
        Expression rightExpr = right != null
                ? ((Expression) visit(right))
                : NullLiteral.NULL;
        // When only the right side is a reference, as in 5 < age, the operands swap and the
        // operator is reversed, giving age $gt 5.
        if (Expression.isReference(rightExpr) && !Expression.isReference(leftExpr)) {
            // back-ordered check
            Expression tmp = rightExpr;
            rightExpr = leftExpr;
            leftExpr = tmp;
            op = (String) reversedComparisonOperators.get(op);
        }

        // After any swap, only a right side that Expression.isValue accepts can be compared;
        // anything else is refused.
        if (Expression.isValue(rightExpr)) {
            try {
                boolean distinct = false;
                if (this instanceof ExpressionVisitor)
                    distinct = ((ExpressionVisitor) this).isDistinct();
                return Predicate2.ofCompare(leftExpr, op, rightExpr, distinct);
            } catch (Exception e) {
                throw wrapError(ctx, e);
            }
        } else {
            throw new VisitorParseError(this, ctx, "Unsupported operator argument: " + rightExpr);
        }
    }
}
