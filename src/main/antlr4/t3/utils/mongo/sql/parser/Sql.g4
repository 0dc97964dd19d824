/*
 * The SQL that the SQL tab translates to MongoDB: a script of statements separated by ';'. SELECT
 * is read in full (result columns, FROM with joins and ON, WHERE, GROUP BY with HAVING, ORDER BY,
 * LIMIT/OFFSET, the expression forms); every other statement is only recognised by its leading
 * keywords, so that the translator can refuse it by name. Keywords are case-insensitive; strings
 * are quoted with ' or "; identifiers may be quoted with ` ` or [ ].
 */
grammar Sql;

options { caseInsensitive = true; }

@parser::header {
import t3.utils.errors.SqlException;
}

@parser::members {
    /**
     * A parser over the given SQL whose syntax errors are thrown, naming the line and column.
     */
    public static SqlParser parseScript(String sql) {
        BaseErrorListener thrower = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object symbol, int line, int column,
                    String msg, RecognitionException e) {
                throw new SqlException(sql, null, "line " + line + ":" + column + " " + msg);
            }
        };
        SqlLexer lexer = new SqlLexer(CharStreams.fromString(sql));
        lexer.removeErrorListeners();
        lexer.addErrorListener(thrower);
        SqlParser parser = new SqlParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(thrower);
        return parser;
    }
}

script : ';'* ( statement ( ';'+ statement )* ';'* )? EOF ;

statement
 : compoundSelectStmt | selectStmt | factoredSelectStmt | simpleSelectStmt
 | insertStmt | updateStmt | updateLimitedStmt | deleteStmt | deleteLimitedStmt
 | createTableStmt | createIndexStmt | createTriggerStmt | createViewStmt | createVirtualTableStmt
 | dropTableStmt | dropIndexStmt | dropTriggerStmt | dropViewStmt | alterTableStmt
 | analyzeStmt | attachStmt | detachStmt | beginStmt | commitStmt | rollbackStmt
 | savepointStmt | releaseStmt | pragmaStmt | reindexStmt | vacuumStmt | unexpected
 ;

selectStmt : withClause? selectCore ( compoundOperator selectCore )* orderByClause? limitClause? ;
compoundSelectStmt : withClause? selectOrValues ( compoundOperator selectOrValues )+ orderByClause? limitClause? ;
factoredSelectStmt : withClause? selectCore ( compoundOperator selectCore )* orderByClause? limitClause? ;
simpleSelectStmt : withClause? selectCore orderByClause? limitClause? ;

selectCore : K_SELECT distinctKeyword? resultColumns ( K_FROM joinSource )? whereClause? groupByClause? ;
selectOrValues
 : K_SELECT distinctKeyword? resultColumns ( K_FROM joinSource )? whereClause? groupByClause?
 | K_VALUES '(' expressionList ')' ( ',' '(' expressionList ')' )*
 ;
compoundOperator : K_UNION K_ALL? | K_INTERSECT | K_EXCEPT ;
withClause : K_WITH ~';'+? K_AS '(' selectStmt ')' ( ',' ~';'+? K_AS '(' selectStmt ')' )* ;

resultColumns : resultColumn ( ',' resultColumn )* ;
resultColumn : '*' | tableName '.' '*' | expression ( K_AS? columnAlias )? ;
columnAlias : identifier | STRING_LITERAL ;

joinSource : tableSource ( joinOperator tableSource joinConstraint )* ;
tableSource
 : tableName ( K_AS? tableAlias )? indexedClause?
 | tableFunction ( K_AS? tableAlias )?
 | nestedSelect ( K_AS? tableAlias )?
 ;
tableName : qualifiedName ;
// a join keyword starts the join, never the alias of the table before it
tableAlias : { !List.of(K_NATURAL, K_LEFT, K_OUTER, K_INNER, K_CROSS, K_JOIN).contains(_input.LA(1)) }?<fail={"may not be a join keyword"}> identifier ;
indexedClause : K_INDEXED K_BY identifier | K_NOT K_INDEXED ;
tableFunction : identifier '(' expressionList? ')' ;
nestedSelect : '(' selectStmt ')' ;
joinOperator
 : ','
 | naturalKeyword? ( leftKeyword K_OUTER? | innerKeyword | crossKeyword )? K_JOIN
 ;
joinConstraint : ( K_ON expression | K_USING '(' identifier ( ',' identifier )* ')' )? ;

whereClause : K_WHERE expression ;
groupByClause : K_GROUP K_BY expressionList havingClause? ;
havingClause : K_HAVING expression ;
orderByClause : K_ORDER K_BY orderingTerm ( ',' orderingTerm )* ;
orderingTerm : expression collateClause? ( K_ASC | descendingMarker )? ;
descendingMarker : K_DESC ;
collateClause : K_COLLATE identifier ;
limitClause : K_LIMIT expression ( K_OFFSET expression )? ;

expressionList : expression ( ',' expression )* ;

expression
 : literalValue                                                        # literal
 | BIND_PARAMETER                                                      # bindParam
 | functionName '(' ( distinctKeyword? expressionList | '*' )? ')'     # functionCall
 | qualifiedName                                                       # columnRef
 | '(' expression ')'                                                  # wrapped
 | K_NOT? K_EXISTS? '(' selectStmt ')'                                 # subquery
 | K_CASE expression? ( K_WHEN expression K_THEN expression )+ ( K_ELSE expression )? K_END # case
 | K_RAISE '(' ( K_IGNORE | ( K_ROLLBACK | K_ABORT | K_FAIL ) ',' STRING_LITERAL ) ')' # raise
 | operator expression                                                 # unary
 | expression K_COLLATE identifier                                     # collate
 | expression '||' expression                                          # operation
 | expression ( '*' | '/' | '%' ) expression                           # operation
 | expression ( '+' | '-' ) expression                                 # operation
 | expression ( '<<' | '>>' | '&' | '|' ) expression                   # operation
 | expression ( '<' | '<=' | '>' | '>=' ) expression                   # binaryOp
 | expression ( '=' | '==' | '!=' | '<>' ) expression                  # binaryOp
 | expression K_IS notKeyword? expression                              # is
 | expression ( K_ISNULL | secondNotKeyword | notKeyword K_NULL )      # comparison
 | expression notKeyword? ( likeKeyword | matchKeyword | regexpKeyword | similarKeyword )
   expression escapeKeyword expression                                 # like
 | expression notKeyword? ( likeKeyword | matchKeyword | regexpKeyword | similarKeyword )
   expression                                                          # like
 | expression notKeyword? K_BETWEEN expression K_AND expression        # between
 | expression notKeyword? K_IN ( '(' ( selectStmt | expressionList )? ')' | tableName ) # inList
 | notKeyword expression                                               # unary
 | expression K_AND expression                                         # and
 | expression K_OR expression                                          # or
 ;

operator : '-' | '+' | '~' ;
functionName : identifier ;
qualifiedName : identifierList ;
identifierList : identifier ( '.' identifier )* ;
identifier : identifierToken | keyword ;
simpleIdentifier : identifierToken | keyword ;
identifierToken : IDENTIFIER ;

literalValue
 : numericToken | stringToken | nullToken | currentTimeToken | currentDateToken
 | currentTimestampToken | blobToken | booleanToken | jsonToken
 ;
numericToken : NUMERIC_LITERAL ;
stringToken : STRING_LITERAL ;
nullToken : K_NULL ;
currentTimeToken : K_CURRENT_TIME ;
currentDateToken : K_CURRENT_DATE ;
currentTimestampToken : K_CURRENT_TIMESTAMP ;
blobToken : BLOB_LITERAL ;
booleanToken : K_TRUE | K_FALSE ;
jsonToken : '{' ( jsonToken | ~( '{' | '}' ) )* '}' ;

notKeyword : K_NOT ;
secondNotKeyword : K_NOTNULL ;
likeKeyword : K_LIKE ;
matchKeyword : K_MATCH | K_GLOB ;
regexpKeyword : K_REGEXP ;
similarKeyword : K_SIMILAR K_TO ;
escapeKeyword : K_ESCAPE ;
distinctKeyword : K_DISTINCT ;
naturalKeyword : K_NATURAL ;
leftKeyword : K_LEFT ;
innerKeyword : K_INNER ;
crossKeyword : K_CROSS ;

insertStmt : withClause? ( K_INSERT | K_REPLACE ) ~';'* ;
updateStmt : withClause? K_UPDATE ~';'* ;
updateLimitedStmt : withClause? K_UPDATE ~';'* K_LIMIT ~';'* ;
deleteStmt : withClause? K_DELETE ~';'* ;
deleteLimitedStmt : withClause? K_DELETE ~';'* K_LIMIT ~';'* ;
createTableStmt : K_CREATE ( K_TEMP | K_TEMPORARY )? K_TABLE ~';'* ;
createIndexStmt : K_CREATE K_UNIQUE? K_INDEX ~';'* ;
createTriggerStmt : K_CREATE ( K_TEMP | K_TEMPORARY )? K_TRIGGER ~';'* ;
createViewStmt : K_CREATE ( K_TEMP | K_TEMPORARY )? K_VIEW ~';'* ;
createVirtualTableStmt : K_CREATE K_VIRTUAL K_TABLE ~';'* ;
dropTableStmt : K_DROP K_TABLE ~';'* ;
dropIndexStmt : K_DROP K_INDEX ~';'* ;
dropTriggerStmt : K_DROP K_TRIGGER ~';'* ;
dropViewStmt : K_DROP K_VIEW ~';'* ;
alterTableStmt : K_ALTER K_TABLE ~';'* ;
analyzeStmt : K_ANALYZE ~';'* ;
attachStmt : K_ATTACH ~';'* ;
detachStmt : K_DETACH ~';'* ;
beginStmt : K_BEGIN ~';'* ;
commitStmt : ( K_COMMIT | K_END ) ~';'* ;
rollbackStmt : K_ROLLBACK ~';'* ;
savepointStmt : K_SAVEPOINT ~';'* ;
releaseStmt : K_RELEASE ~';'* ;
pragmaStmt : K_PRAGMA ~';'* ;
reindexStmt : K_REINDEX ~';'* ;
vacuumStmt : K_VACUUM ~';'* ;
unexpected : UNEXPECTED_CHAR ;

keyword
 : K_ABORT | K_ALL | K_ALTER | K_ANALYZE | K_AND | K_AS | K_ASC | K_ATTACH | K_BEGIN | K_BETWEEN
 | K_BY | K_CASE | K_COLLATE | K_COMMIT | K_CREATE | K_CROSS | K_DELETE | K_DESC | K_DETACH
 | K_DISTINCT | K_DROP | K_ELSE | K_END | K_ESCAPE | K_EXCEPT | K_EXISTS | K_FAIL | K_FROM
 | K_GLOB | K_GROUP | K_HAVING | K_IGNORE | K_IN | K_INDEX | K_INDEXED | K_INNER | K_INSERT
 | K_INTERSECT | K_IS | K_ISNULL | K_JOIN | K_LEFT | K_LIKE | K_LIMIT | K_MATCH | K_NATURAL
 | K_NOT | K_NOTNULL | K_OFFSET | K_ON | K_OR | K_ORDER | K_OUTER | K_PRAGMA | K_RAISE
 | K_REGEXP | K_REINDEX | K_RELEASE | K_REPLACE | K_ROLLBACK | K_SAVEPOINT | K_SELECT
 | K_SIMILAR | K_TABLE | K_TEMP | K_TEMPORARY | K_THEN | K_TO | K_TRIGGER | K_UNION | K_UNIQUE
 | K_UPDATE | K_USING | K_VACUUM | K_VALUES | K_VIEW | K_VIRTUAL | K_WHEN | K_WHERE | K_WITH
 ;

K_ABORT : 'ABORT' ; K_ALL : 'ALL' ; K_ALTER : 'ALTER' ; K_ANALYZE : 'ANALYZE' ; K_AND : 'AND' ;
K_AS : 'AS' ; K_ASC : 'ASC' ; K_ATTACH : 'ATTACH' ; K_BEGIN : 'BEGIN' ; K_BETWEEN : 'BETWEEN' ;
K_BY : 'BY' ; K_CASE : 'CASE' ; K_COLLATE : 'COLLATE' ; K_COMMIT : 'COMMIT' ; K_CREATE : 'CREATE' ;
K_CROSS : 'CROSS' ; K_CURRENT_DATE : 'CURRENT_DATE' ; K_CURRENT_TIME : 'CURRENT_TIME' ;
K_CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP' ; K_DELETE : 'DELETE' ; K_DESC : 'DESC' ;
K_DETACH : 'DETACH' ; K_DISTINCT : 'DISTINCT' ; K_DROP : 'DROP' ; K_ELSE : 'ELSE' ; K_END : 'END' ;
K_ESCAPE : 'ESCAPE' ; K_EXCEPT : 'EXCEPT' ; K_EXISTS : 'EXISTS' ; K_FAIL : 'FAIL' ;
K_FALSE : 'FALSE' ; K_FROM : 'FROM' ; K_GLOB : 'GLOB' ; K_GROUP : 'GROUP' ; K_HAVING : 'HAVING' ;
K_IGNORE : 'IGNORE' ; K_IN : 'IN' ; K_INDEX : 'INDEX' ; K_INDEXED : 'INDEXED' ; K_INNER : 'INNER' ;
K_INSERT : 'INSERT' ; K_INTERSECT : 'INTERSECT' ; K_IS : 'IS' ; K_ISNULL : 'ISNULL' ;
K_JOIN : 'JOIN' ; K_LEFT : 'LEFT' ; K_LIKE : 'LIKE' ; K_LIMIT : 'LIMIT' ; K_MATCH : 'MATCH' ;
K_NATURAL : 'NATURAL' ; K_NOT : 'NOT' ; K_NOTNULL : 'NOTNULL' ; K_NULL : 'NULL' ;
K_OFFSET : 'OFFSET' ; K_ON : 'ON' ; K_OR : 'OR' ; K_ORDER : 'ORDER' ; K_OUTER : 'OUTER' ;
K_PRAGMA : 'PRAGMA' ; K_RAISE : 'RAISE' ; K_REGEXP : 'REGEXP' ; K_REINDEX : 'REINDEX' ;
K_RELEASE : 'RELEASE' ; K_REPLACE : 'REPLACE' ; K_ROLLBACK : 'ROLLBACK' ;
K_SAVEPOINT : 'SAVEPOINT' ; K_SELECT : 'SELECT' ; K_SIMILAR : 'SIMILAR' ; K_TABLE : 'TABLE' ;
K_TEMP : 'TEMP' ; K_TEMPORARY : 'TEMPORARY' ; K_THEN : 'THEN' ; K_TO : 'TO' ;
K_TRIGGER : 'TRIGGER' ; K_TRUE : 'TRUE' ; K_UNION : 'UNION' ; K_UNIQUE : 'UNIQUE' ;
K_UPDATE : 'UPDATE' ; K_USING : 'USING' ; K_VACUUM : 'VACUUM' ; K_VALUES : 'VALUES' ;
K_VIEW : 'VIEW' ; K_VIRTUAL : 'VIRTUAL' ; K_WHEN : 'WHEN' ; K_WHERE : 'WHERE' ; K_WITH : 'WITH' ;

IDENTIFIER
 : '`' ( ~'`' | '``' )* '`'
 | '[' ~']'* ']'
 | [A-Z_] [A-Z_0-9$]*
 ;
NUMERIC_LITERAL
 : ( [0-9]+ ( '.' [0-9]* )? | '.' [0-9]+ ) ( 'E' [-+]? [0-9]+ )?
 | '0X' [0-9A-F]+
 ;
BIND_PARAMETER : '?' [0-9]* | [:@$] [A-Z_0-9]+ ;
STRING_LITERAL : '\'' ( ~'\'' | '\'\'' )* '\'' | '"' ( ~'"' | '""' )* '"' ;
BLOB_LITERAL : 'X' '\'' [0-9A-F]* '\'' ;
SINGLE_LINE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN) ;
MULTILINE_COMMENT : '/*' .*? ( '*/' | EOF ) -> channel(HIDDEN) ;
SPACES : [ \u000B\t\r\n] -> channel(HIDDEN) ;
UNEXPECTED_CHAR : . ;
