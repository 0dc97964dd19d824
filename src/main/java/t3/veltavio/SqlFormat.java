/*
 * Maps each supported database and version to its dialect through DialectFactory.
 */
package t3.veltavio;

import app.veltavio.oracle.BaseSqlDialect;
import app.veltavio.oracle.DialectFactory;

/**
 * The SQL databases (and versions) statements are written for; the dialects and the native column
 * types follow it.
 */
public enum SqlFormat {
    MYSQL, MYSQL_5_7, MSSQL, MSSQL_2016, ORACLE, ORACLE_12C, ORACLE_12_2C_PLUS, POSTGRE, POSTGRE_9_2, SYBASE, DB2;

    /** Returns a new dialect (statement builder) of this format. */
    public BaseSqlDialect createStatementBuilder() {
        DialectProvider dialects = new DialectFactory();
        // Entries must follow the constants' declared order, since ordinal picks one: POSTGRE, at
        // ordinal 7, takes getPostgre. A constant without an entry would throw
        // ArrayIndexOutOfBoundsException, and each call builds a new factory.
        Object[] byFormat = {dialects.getMysql(), dialects.getMysql57(), dialects.getMssql(), dialects.getMssql2016(),
            dialects.getOracle(), dialects.getOracle12c(), dialects.getOracle122cPlus(), dialects.getPostgre(),
            dialects.getPostgre92(), dialects.getSybase(), dialects.getDb2()};
        return (BaseSqlDialect) byFormat[ordinal()];
    }
}
