/*
 * The JavaScript of stored functions: function and arrow function expressions, classes, the
 * statements (with automatic semicolon insertion) and the expressions of ES5 and of the later
 * syntax such code commonly uses: let/const, destructuring, default and rest parameters, spread,
 * template strings, regular expressions, optional chaining and nullish coalescing, async/await and
 * generators. Modules (import/export) are left out.
 */
parser grammar JsParser;

options { tokenVocab = JsLexer; }

@members {
    /**
     * Parses the whole input as one expression. The tree is a {@link JsFunctionExpression} when
     * that expression is a function expression.
     */
    public JsExpression expression() {
        ExpressionSourceContext source = expressionSource();
        return source.singleExpression() instanceof FunctionExpressionContext
                ? new JsFunctionExpression(source) : new JsExpression(source);
    }

    /** Whether a line break stands between the previous token and the next one. */
    private boolean lineTerminatorAhead() {
        for (int i = _input.LT(1).getTokenIndex() - 1; i >= 0; i--) {
            Token token = _input.get(i);
            if (token.getChannel() == Token.DEFAULT_CHANNEL)
                return false;
            if (token.getText().matches("(?s).*[\r\n\u2028\u2029].*"))
                return true;
        }
        return false;
    }

    private boolean notLineTerminator() {
        return !lineTerminatorAhead();
    }

    /** An expression statement may not start with '{', 'function' or 'class'. */
    private boolean notOpenBraceAndNotFunction() {
        int next = _input.LA(1);
        return next != OpenBrace && next != Function && next != Class;
    }

    private boolean closeBrace() {
        return _input.LA(1) == CloseBrace;
    }
}

expressionSource
    : singleExpression EOF
    ;

statement
    : block
    | variableStatement
    | emptyStatement_
    | classDeclaration
    | functionDeclaration
    | expressionStatement
    | ifStatement
    | iterationStatement
    | continueStatement
    | breakStatement
    | returnStatement
    | withStatement
    | labelledStatement
    | switchStatement
    | throwStatement
    | tryStatement
    | debuggerStatement
    ;

block
    : '{' statement* '}'
    ;

variableStatement
    : variableDeclarationList eos
    ;

variableDeclarationList
    : varModifier variableDeclaration (',' variableDeclaration)*
    ;

varModifier
    : Var
    | Let
    | Const
    ;

variableDeclaration
    : assignable ('=' singleExpression)?
    ;

emptyStatement_
    : SemiColon
    ;

expressionStatement
    : {notOpenBraceAndNotFunction()}? expressionSequence eos
    ;

ifStatement
    : If '(' expressionSequence ')' statement (Else statement)?
    ;

iterationStatement
    : Do statement While '(' expressionSequence ')' eos                                             # DoStatement
    | While '(' expressionSequence ')' statement                                                  # WhileStatement
    | For '(' (expressionSequence | variableDeclarationList)? ';' expressionSequence? ';' expressionSequence? ')' statement # ForStatement
    | For '(' (singleExpression | variableDeclarationList) In expressionSequence ')' statement       # ForInStatement
    | For Await? '(' (singleExpression | variableDeclarationList) Of expressionSequence ')' statement # ForOfStatement
    ;

continueStatement
    : Continue ({notLineTerminator()}? identifier)? eos
    ;

breakStatement
    : Break ({notLineTerminator()}? identifier)? eos
    ;

returnStatement
    : Return ({notLineTerminator()}? expressionSequence)? eos
    ;

withStatement
    : With '(' expressionSequence ')' statement
    ;

switchStatement
    : Switch '(' expressionSequence ')' '{' (caseClause | defaultClause)* '}'
    ;

caseClause
    : Case expressionSequence ':' statement*
    ;

defaultClause
    : Default ':' statement*
    ;

labelledStatement
    : identifier ':' statement
    ;

throwStatement
    : Throw {notLineTerminator()}? expressionSequence eos
    ;

tryStatement
    : Try block (catchProduction finallyProduction? | finallyProduction)
    ;

catchProduction
    : Catch ('(' assignable ')')? block
    ;

finallyProduction
    : Finally block
    ;

debuggerStatement
    : Debugger eos
    ;

functionDeclaration
    : Async? Function '*'? identifier '(' formalParameterList? ')' functionBody
    ;

classDeclaration
    : Class identifier classTail
    ;

classTail
    : (Extends singleExpression)? '{' classElement* '}'
    ;

classElement
    : Static? methodDefinition
    | emptyStatement_
    ;

methodDefinition
    : Async? '*'? propertyName '(' formalParameterList? ')' functionBody
    | Get propertyName '(' ')' functionBody
    | Set propertyName '(' formalParameterArg ')' functionBody
    ;

formalParameterList
    : formalParameterArg (',' formalParameterArg)* (',' lastFormalParameterArg)? ','?
    | lastFormalParameterArg
    ;

formalParameterArg
    : assignable ('=' singleExpression)?
    ;

lastFormalParameterArg
    : '...' assignable
    ;

functionBody
    : '{' statement* '}'
    ;

arrayLiteral
    : '[' ','* arrayElement? (','+ arrayElement)* ','* ']'
    ;

arrayElement
    : '...'? singleExpression
    ;

objectLiteral
    : '{' (propertyAssignment (',' propertyAssignment)* ','?)? '}'
    ;

propertyAssignment
    : propertyName ':' singleExpression          # PropertyExpressionAssignment
    | methodDefinition                           # MethodProperty
    | identifier ('=' singleExpression)?         # PropertyShorthand
    | '...' singleExpression                     # SpreadProperty
    ;

propertyName
    : identifierName
    | StringLiteral
    | numericLiteral
    | '[' singleExpression ']'
    ;

arguments
    : '(' (argument (',' argument)* ','?)? ')'
    ;

argument
    : '...'? singleExpression
    ;

expressionSequence
    : singleExpression (',' singleExpression)*
    ;

singleExpression
    : anonymousFunction                                                  # FunctionExpression
    | Class identifier? classTail                                        # ClassExpression
    | singleExpression '?.'? '[' expressionSequence ']'                  # MemberIndexExpression
    | singleExpression ('.' | '?.') identifierName                       # MemberDotExpression
    | singleExpression '?.'? arguments                                   # ArgumentsExpression
    | New singleExpression arguments?                                    # NewExpression
    | singleExpression templateLiteral                                   # TaggedTemplateExpression
    | singleExpression {notLineTerminator()}? '++'                       # PostIncrementExpression
    | singleExpression {notLineTerminator()}? '--'                       # PostDecreaseExpression
    | Delete singleExpression                                            # DeleteExpression
    | Void singleExpression                                              # VoidExpression
    | Typeof singleExpression                                            # TypeofExpression
    | '++' singleExpression                                              # PreIncrementExpression
    | '--' singleExpression                                              # PreDecreaseExpression
    | '+' singleExpression                                               # UnaryPlusExpression
    | '-' singleExpression                                               # UnaryMinusExpression
    | '~' singleExpression                                               # BitNotExpression
    | '!' singleExpression                                               # NotExpression
    | Await singleExpression                                             # AwaitExpression
    | <assoc = right> singleExpression '**' singleExpression             # PowerExpression
    | singleExpression ('*' | '/' | '%') singleExpression                # MultiplicativeExpression
    | singleExpression ('+' | '-') singleExpression                      # AdditiveExpression
    | singleExpression ('<<' | '>>' | '>>>') singleExpression             # BitShiftExpression
    | singleExpression ('<' | '>' | '<=' | '>=') singleExpression        # RelationalExpression
    | singleExpression Instanceof singleExpression                       # InstanceofExpression
    | singleExpression In singleExpression                               # InExpression
    | singleExpression ('==' | '!=' | '===' | '!==') singleExpression    # EqualityExpression
    | singleExpression '&' singleExpression                              # BitAndExpression
    | singleExpression '^' singleExpression                              # BitXOrExpression
    | singleExpression '|' singleExpression                              # BitOrExpression
    | singleExpression '&&' singleExpression                             # LogicalAndExpression
    | singleExpression '||' singleExpression                             # LogicalOrExpression
    | singleExpression '??' singleExpression                             # CoalesceExpression
    | <assoc = right> singleExpression '?' singleExpression ':' singleExpression # TernaryExpression
    | <assoc = right> singleExpression assignmentOperator singleExpression # AssignmentExpression
    | Yield ({notLineTerminator()}? '*'? singleExpression)?              # YieldExpression
    | arrowFunction                                                      # ArrowFunctionExpression
    | This                                                               # ThisExpression
    | Super                                                              # SuperExpression
    | identifier                                                         # IdentifierExpression
    | literal                                                            # LiteralExpression
    | templateLiteral                                                    # TemplateLiteralExpression
    | arrayLiteral                                                       # ArrayLiteralExpression
    | objectLiteral                                                      # ObjectLiteralExpression
    | '(' expressionSequence ')'                                         # ParenthesizedExpression
    ;

anonymousFunction
    : Async? Function '*'? identifier? '(' formalParameterList? ')' functionBody
    ;

arrowFunction
    : Async? arrowFunctionParameters '=>' arrowFunctionBody
    ;

arrowFunctionParameters
    : identifier
    | '(' formalParameterList? ')'
    ;

arrowFunctionBody
    : functionBody
    | singleExpression
    ;

assignable
    : identifier
    | arrayLiteral
    | objectLiteral
    ;

assignmentOperator
    : '='
    | '*='
    | '/='
    | '%='
    | '+='
    | '-='
    | '<<='
    | '>>='
    | '>>>='
    | '&='
    | '^='
    | '|='
    | '**='
    | '&&='
    | '||='
    | '??='
    ;

templateLiteral
    : BackTick (TemplateStringAtom | TemplateSubstitutionStart expressionSequence TemplateSubstitutionEnd)* TemplateEnd
    ;

literal
    : NullLiteral
    | BooleanLiteral
    | StringLiteral
    | RegularExpressionLiteral
    | numericLiteral
    ;

numericLiteral
    : NumericLiteral
    | BigIntLiteral
    ;

identifierName
    : identifier
    | reservedWord
    ;

identifier
    : Identifier
    | Let
    | Static
    | Async
    | Of
    | Get
    | Set
    ;

reservedWord
    : NullLiteral
    | BooleanLiteral
    | Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return | Void
    | Continue | For | Switch | While | Debugger | Function | This | With | Default | If | Throw
    | Delete | In | Try | Class | Extends | Super | Const | Enum | Export | Import | Yield | Await
    ;

eos
    : SemiColon
    | EOF
    | {lineTerminatorAhead()}?
    | {closeBrace()}?
    ;
