/*
 * Tokens of the JavaScript kept in stored functions: ES5 with the later syntax such code commonly
 * uses (let/const, arrow functions, classes, template strings, spread, optional chaining, BigInt).
 * A '/' starts a regular expression only where a value may begin; template strings are read in
 * their own mode, and a '}' that closes a ${...} substitution goes back into it.
 */
lexer grammar JsLexer;

tokens { TemplateSubstitutionEnd }

@members {
    /**
     * When set, a '/' after ')' may also start a regular expression, as after {@code if (x)}; a
     * strict lexer reads it as division there, as after {@code (a + b)}.
     */
    boolean lenient;

    private Token lastToken;
    private int braceDepth;
    /** The brace depth at each open ${...} substitution, innermost first. */
    private final java.util.Deque<Integer> substitutionDepths = new java.util.ArrayDeque<>();

    @Override
    public Token nextToken() {
        Token token = super.nextToken();
        if (token.getChannel() == Token.DEFAULT_CHANNEL)
            lastToken = token;
        return token;
    }

    /** A regular expression can start anywhere but after a value (where '/' divides). */
    private boolean isRegexPossible() {
        if (lastToken == null)
            return true;
        switch (lastToken.getType()) {
            case Identifier: case Async: case Of: case Get: case Set: case Static: case Let:
            case This: case Super: case NullLiteral: case BooleanLiteral: case NumericLiteral:
            case BigIntLiteral: case StringLiteral: case RegularExpressionLiteral: case TemplateEnd:
            case CloseBracket: case PlusPlus: case MinusMinus:
                return false;
            case CloseParen:
                return lenient;
            default:
                return true;
        }
    }

    /** A '}' at the depth its ${ was opened at ends the substitution and resumes the template. */
    private void closeBrace() {
        if (!substitutionDepths.isEmpty() && substitutionDepths.peek() == braceDepth) {
            substitutionDepths.pop();
            setType(TemplateSubstitutionEnd);
            popMode();
        } else {
            braceDepth--;
        }
    }
}

MultiLineComment : '/*' .*? '*/' -> channel(HIDDEN) ;
SingleLineComment : '//' ~[\r\n\u2028\u2029]* -> channel(HIDDEN) ;

RegularExpressionLiteral
    : '/' RegularExpressionFirstChar RegularExpressionChar* {isRegexPossible()}? '/' IdentifierPart*
    ;

OpenBracket : '[' ;
CloseBracket : ']' ;
OpenParen : '(' ;
CloseParen : ')' ;
OpenBrace : '{' { braceDepth++; } ;
CloseBrace : '}' { closeBrace(); } ;
SemiColon : ';' ;
Comma : ',' ;
Assign : '=' ;
QuestionMark : '?' ;
QuestionMarkDot : '?.' {!Character.isDigit(_input.LA(1))}? ;
Colon : ':' ;
Ellipsis : '...' ;
Dot : '.' ;
PlusPlus : '++' ;
MinusMinus : '--' ;
Plus : '+' ;
Minus : '-' ;
BitNot : '~' ;
Not : '!' ;
Multiply : '*' ;
Divide : '/' ;
Modulus : '%' ;
Power : '**' ;
NullCoalesce : '??' ;
RightShiftArithmetic : '>>' ;
LeftShiftArithmetic : '<<' ;
RightShiftLogical : '>>>' ;
LessThan : '<' ;
MoreThan : '>' ;
LessThanEquals : '<=' ;
GreaterThanEquals : '>=' ;
Equals_ : '==' ;
NotEquals : '!=' ;
IdentityEquals : '===' ;
IdentityNotEquals : '!==' ;
BitAnd : '&' ;
BitXOr : '^' ;
BitOr : '|' ;
And : '&&' ;
Or : '||' ;
MultiplyAssign : '*=' ;
DivideAssign : '/=' ;
ModulusAssign : '%=' ;
PlusAssign : '+=' ;
MinusAssign : '-=' ;
LeftShiftArithmeticAssign : '<<=' ;
RightShiftArithmeticAssign : '>>=' ;
RightShiftLogicalAssign : '>>>=' ;
BitAndAssign : '&=' ;
BitXorAssign : '^=' ;
BitOrAssign : '|=' ;
PowerAssign : '**=' ;
AndAssign : '&&=' ;
OrAssign : '||=' ;
NullCoalesceAssign : '??=' ;
Arrow : '=>' ;

NullLiteral : 'null' ;
BooleanLiteral : 'true' | 'false' ;

NumericLiteral
    : DecimalIntegerLiteral '.' DecimalDigits? ExponentPart?
    | '.' DecimalDigits ExponentPart?
    | DecimalIntegerLiteral ExponentPart?
    | '0' [xX] HexDigit+
    | '0' [oO] [0-7]+
    | '0' [bB] [01]+
    ;

BigIntLiteral
    : ( [1-9] DecimalDigits? | '0' | '0' [xX] HexDigit+ | '0' [oO] [0-7]+ | '0' [bB] [01]+ ) 'n'
    ;

Break : 'break' ;
Do : 'do' ;
Instanceof : 'instanceof' ;
Typeof : 'typeof' ;
Case : 'case' ;
Else : 'else' ;
New : 'new' ;
Var : 'var' ;
Catch : 'catch' ;
Finally : 'finally' ;
Return : 'return' ;
Void : 'void' ;
Continue : 'continue' ;
For : 'for' ;
Switch : 'switch' ;
While : 'while' ;
Debugger : 'debugger' ;
Function : 'function' ;
This : 'this' ;
With : 'with' ;
Default : 'default' ;
If : 'if' ;
Throw : 'throw' ;
Delete : 'delete' ;
In : 'in' ;
Try : 'try' ;
Class : 'class' ;
Extends : 'extends' ;
Super : 'super' ;
Const : 'const' ;
Enum : 'enum' ;
Export : 'export' ;
Import : 'import' ;
Yield : 'yield' ;
Await : 'await' ;

// Contextual keywords: names everywhere but where they have a meaning.
Let : 'let' ;
Static : 'static' ;
Async : 'async' ;
Of : 'of' ;
Get : 'get' ;
Set : 'set' ;

Identifier : IdentifierStart IdentifierPart* ;

StringLiteral
    : '"' DoubleStringCharacter* '"'
    | '\'' SingleStringCharacter* '\''
    ;

BackTick : '`' -> pushMode(TEMPLATE) ;

WhiteSpaces : [\t\u000B\u000C\p{Zs}\uFEFF]+ -> channel(HIDDEN) ;
LineTerminator : [\r\n\u2028\u2029] -> channel(HIDDEN) ;

// Anything else reaches the parser, which reports it.
UnexpectedCharacter : . ;

mode TEMPLATE;

TemplateEnd : '`' -> popMode ;
TemplateSubstitutionStart : '${' { substitutionDepths.push(braceDepth); } -> pushMode(DEFAULT_MODE) ;
TemplateStringAtom : ( ~[`\\$] | '\\' . )+ | '$' ;

fragment DoubleStringCharacter : ~["\\\r\n] | '\\' EscapeSequence | LineContinuation ;
fragment SingleStringCharacter : ~['\\\r\n] | '\\' EscapeSequence | LineContinuation ;
fragment EscapeSequence : ~[\r\n\u2028\u2029] ;
fragment LineContinuation : '\\' ( '\r\n' | [\r\n\u2028\u2029] ) ;
fragment DecimalIntegerLiteral : '0' [0-9]* | [1-9] DecimalDigits? ;
fragment DecimalDigits : [0-9] ( '_'? [0-9] )* ;
fragment ExponentPart : [eE] [+-]? DecimalDigits ;
fragment HexDigit : [0-9a-fA-F] ;
fragment UnicodeEscape : 'u' ( HexDigit HexDigit HexDigit HexDigit | '{' HexDigit+ '}' ) ;
fragment IdentifierStart : [\p{L}\p{Nl}$_] | '\\' UnicodeEscape ;
fragment IdentifierPart : IdentifierStart | [\p{Mn}\p{Mc}\p{Nd}\p{Pc}\u200C\u200D] ;
fragment RegularExpressionFirstChar : ~[*\r\n\u2028\u2029\\/[] | RegularExpressionBackslashSequence | '[' RegularExpressionClassChar* ']' ;
fragment RegularExpressionChar : ~[\r\n\u2028\u2029\\/[] | RegularExpressionBackslashSequence | '[' RegularExpressionClassChar* ']' ;
fragment RegularExpressionClassChar : ~[\r\n\u2028\u2029\]\\] | RegularExpressionBackslashSequence ;
fragment RegularExpressionBackslashSequence : '\\' ~[\r\n\u2028\u2029] ;
